/*
 * Describes one chapter or volume entry of a book's table of contents; Gson serializes its exposed
 * fields, and the class keeps a short database id derived lazily from the chapter id.
 */
package com.app.base.content;

import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.milevia.bean.BookIds;

import java.io.Serializable;

public class Chapter implements Serializable {
    private String dbChapterId;

    public static final String VolumeId = "volume";
    @Expose
    public String id;

    @Expose
    public String name;

    @Expose
    public String url = "";

    @Expose
    public String p_id = "";

    @Expose
    public boolean  isVol = false;

    public Chapter() {

    }

    /**
     * Equality uses only the id, so two chapters with the same id are equal regardless of name or
     * url, and an argument whose id is null equals only the very same instance.
     */
    @Override
    public boolean equals(Object obj) {
        if(obj == this)
            return true;
        if(obj != null && obj instanceof  Chapter)
        {
            String id = ((Chapter)obj).id;
            if(id !=null)
                return id.equals(this.id);
        }
            return false;
    }

    /**
     * Computes the short id from the chapter id the first time it is asked for, or again whenever
     * the cached value is empty, then keeps it; the lock keeps two threads from computing it at
     * once.
     */
    public synchronized String getDbChapterId() {
        if (TextUtils.isEmpty(dbChapterId)) {
            dbChapterId = BookIds.makeShortId(getId());
        }
        return dbChapterId;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getP_id() {
        return p_id;
    }

    public String getUrl() {
        return url;
    }

    public boolean isVol() {
        return isVol;
    }

    /**
     * Compares the id with "volume" ignoring case, independently of the isVol flag;
     * ReadDirInfo.getRealChapterList uses this test to drop volume entries.
     */
    public boolean isVolume()
    {
        return id.equalsIgnoreCase(VolumeId);
    }
    public void setDbChapterId(String dbChapterId) {
        this.dbChapterId = dbChapterId;
    }

    public void setId(String id) {
        try {
            this.id = id;
        } catch (Exception e) {
            e.printStackTrace();

        }
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setP_id(String p_id) {
        this.p_id = p_id;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public void setVol(boolean vol) {
        isVol = vol;
    }
}
