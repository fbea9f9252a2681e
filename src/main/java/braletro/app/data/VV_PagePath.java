/*
 * Names a page by pathId, with a version that defaults to igonore_ver (-1); equality and the hash
 * use pathId alone, and VVDataLoader reads only pathId from it.
 */
package braletro.app.data;

import java.io.Serializable;

public class VV_PagePath implements Serializable {

    public static final long igonore_ver = -1;

    protected  String pathId;

    protected long ver = igonore_ver;


    public long getVer() {
        return ver;
    }

    public VV_PagePath setVer(long ver) {
        this.ver = ver;
        return this;
    }

    public String getPathId() {
        return pathId;
    }

    public VV_PagePath setPathId(String pathId) {
        this.pathId = pathId;
        return this;
    }


    public boolean ignoreVer(){
        return true;
    }

    /**
     * pathId must be set before equals or hashCode runs, since both call methods on it.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof VV_PagePath)) return false;

        VV_PagePath path = (VV_PagePath) o;

        return getPathId().equals(path.getPathId());
    }

    @Override
    public int hashCode() {
        return getPathId().hashCode();
    }
}
