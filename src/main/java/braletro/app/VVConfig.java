/*
 * Serializable holder for a version number, a list of view descriptors and a map of byte arrays
 * keyed by string, plus a flag telling whether that map was supplied. Setters return this so calls
 * can be chained.
 */
package braletro.app;

import braletro.app.data.S3_VVView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class VVConfig implements Serializable {

    public static final String s3_name = "vvconfig.json";

    /**
     * Stays -1 until setVer assigns a version.
     */
    protected long ver = -1L;
    protected List<S3_VVView> extralViewsList = new ArrayList<>();
    private boolean loadCacheViewData = false;//是否加载过数据
    protected Map<String, byte[]> vvViewCacheData;//VV数据流缓存

    /**
     * The default map is synchronized so several threads can read and fill it.
     */
    public VVConfig() {
        vvViewCacheData = Collections.synchronizedMap(new HashMap<String, byte[]>());
    }

    public VVConfig setVer(long ver) {
        this.ver = ver;
        return this;
    }

    public List<S3_VVView> getExtralViewsList() {
        return extralViewsList;
    }

    public VVConfig setExtralViewsList(List<S3_VVView> extralViewsList) {
        this.extralViewsList = extralViewsList;
        return this;
    }

    public long getVer() {
        return ver;
    }

    public Map<String, byte[]> getVvViewCacheData() {
        return vvViewCacheData;
    }

    public VVConfig setVvViewCacheData(Map<String, byte[]> vvViewCacheData) {
        // Replacing the map always marks the cache as loaded, even for a null or empty map; thread
        // safety then depends on the map passed in.
        loadCacheViewData = true;
        this.vvViewCacheData = vvViewCacheData;
        return this;
    }

    public boolean isLoadCacheViewData() {
        return loadCacheViewData;
    }

    public VVConfig setLoadCacheViewData(boolean loadCacheViewData) {
        this.loadCacheViewData = loadCacheViewData;
        return this;
    }
}
