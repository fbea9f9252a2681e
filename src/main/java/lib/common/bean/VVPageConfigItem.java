package lib.common.bean;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

/**
 * Local copy of one row of the "vvconfig" table: a page or view file (vvname, also the id), its
 * version and where it lies on S3. Items are equal when they name the same file.
 */
@DatabaseTable(tableName = "t_vvpageconfig")
public class VVPageConfigItem implements Serializable {
    @DatabaseField(id = true)
    private String vvname;
    @DatabaseField
    private long ver = -1;
    @DatabaseField
    private String appId;
    @DatabaseField
    private String s3path;
    @DatabaseField
    private String sigType;
    @DatabaseField
    private String sigContent;

    public VVPageConfigItem() {
    }

    /** A negative version means "any version will do". */
    public boolean isIgnoreVersion() {
        return ver < 0;
    }

    public String getVvname() {
        return vvname;
    }

    public VVPageConfigItem setVvname(String vvname) {
        this.vvname = vvname;
        return this;
    }

    public long getVer() {
        return ver;
    }

    public VVPageConfigItem setVer(long ver) {
        this.ver = ver;
        return this;
    }

    public String getAppId() {
        return appId;
    }

    public VVPageConfigItem setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public String getS3path() {
        return s3path;
    }

    public VVPageConfigItem setS3path(String s3path) {
        this.s3path = s3path;
        return this;
    }

    public String getSigType() {
        return sigType;
    }

    public VVPageConfigItem setSigType(String sigType) {
        this.sigType = sigType;
        return this;
    }

    public String getSigContent() {
        return sigContent;
    }

    public VVPageConfigItem setSigContent(String sigContent) {
        this.sigContent = sigContent;
        return this;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VVPageConfigItem)) return false;
        String other = ((VVPageConfigItem) o).vvname;
        return vvname == null ? other == null : vvname.equals(other);
    }

    @Override
    public int hashCode() {
        return vvname == null ? 0 : vvname.hashCode();
    }
}
