/*
 * Holds a serializable page reference made of a path id and an MD5 string that starts empty, with
 * setters that return the same instance so calls can be chained.
 */
package braletro.app.data;

import java.io.Serializable;

public class S3_VVPage implements Serializable {

    protected String pathId;

    protected String md5Val = "";


    public String getMd5Val() {
        return md5Val;
    }

    public S3_VVPage setMd5Val(String md5Val) {
        this.md5Val = md5Val;
        return this;
    }

    public String getPathId() {
        return pathId;
    }

    public S3_VVPage setPathId(String pathId) {
        this.pathId = pathId;
        return this;
    }

    /**
     * Equality and the hash use pathId alone, so two references that differ only in md5Val are
     * equal. pathId must be set before either method runs, since both call methods on it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof S3_VVPage)) return false;

        S3_VVPage path = (S3_VVPage) o;

        return getPathId().equals(path.getPathId());

    }

    @Override
    public int hashCode() {
        return getPathId().hashCode();
    }
}
