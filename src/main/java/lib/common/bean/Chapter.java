/*
 * Describes one chapter by id, title, url and parent id, with setters that chain; a chapter counts
 * as empty unless both its id and its title are set.
 */
package lib.common.bean;

import android.text.TextUtils;

import java.io.Serializable;

import lib.common.client.IDUtil;

public class Chapter implements Serializable {

    public Chapter() {
    }

    public boolean isVolume() {
        return false;
    }

    private String c_id = "";
    private String title = "";
    private String url = "";
    private String p_id = "";
    private boolean isVol = false;

    public String getC_id() {
        return c_id;
    }

    public Chapter setC_id(String c_id) {
        this.c_id = c_id;
        return this;
    }

    public String getTitle() {
        return title;
    }

    public Chapter setTitle(String title) {
        this.title = title;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Chapter setUrl(String url) {
        this.url = url;
        return this;
    }

    public String getP_id() {
        return p_id;
    }

    public Chapter setP_id(String p_id) {
        this.p_id = p_id;
        return this;
    }

    /**
     * Equality needs a non-null c_id on this object and a matching c_id and title; url and p_id
     * are ignored.
     */
    @Override
    public boolean equals(Object target) {
        if (target == this) {
            return true;
        }
        if (target != null && target instanceof Chapter) {
            Chapter t = (Chapter) target;
            return this.c_id != null && this.c_id.equals(t.c_id) && this.title.equals(t.title);
        }
        return false;
    }

    /**
     * Computes 31 * hash(c_id) + hash(title), counting null as 0, so it agrees with equals.
     */
    @Override
    public int hashCode() {
        int result = c_id != null ? c_id.hashCode() : 0;
        return 31 * result + (title != null ? title.hashCode() : 0);
    }

    /**
     * Joins title and c_id with an underscore, so title "Ch1" and id "42" give "Ch1_42". It passes
     * that through IDUtil.shortID and adds ".cc".
     */
    public static String chapterCacheFilePath(Chapter chapter) {
        String id = chapter.title + "_" + chapter.c_id;
        return IDUtil.shortID(id) + ".cc";
    }

    public boolean isEmpty(){
        return TextUtils.isEmpty(c_id) ||
                TextUtils.isEmpty(title);
    }
}
