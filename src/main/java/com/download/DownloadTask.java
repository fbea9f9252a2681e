/*
 * A serializable request to download one book, naming it by database id and source id; the service
 * turns it into a session and ignores requests where either id is missing.
 */
package com.download;

import android.text.TextUtils;

import java.io.Serializable;

public class DownloadTask implements Serializable{

    private static final long serialVersionUID = 1L;

    private long id;
    private String dbId;
    private String srcBookId;
    private long createTime;
    private boolean isConsumed = false;
    private int totalNeedChapterCount;

    public DownloadTask() {
		super();
	}

	public long getCreateTime() {
        return createTime;
    }

    public String getDbId() {
        return dbId;
    }

    public long getId() {
        return id;
    }

    public String getSrcBookId() {
        return srcBookId;
    }

    public int getTotalNeedChapterCount() {
        return totalNeedChapterCount;
    }

    public boolean isConsumed() {
        return isConsumed;
    }

    /**
     * True when either id is null or empty; such tasks are dropped before any session is made.
     */
    public final boolean isEmpty() {
        return TextUtils.isEmpty(srcBookId) || TextUtils.isEmpty(dbId);
    }

    /**
     * The service sets this back to false on each task it accepts.
     */
    public void setConsumed(boolean isConsumed) {
        this.isConsumed = isConsumed;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setDbId(String dbId) {
        this.dbId = dbId;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setSrcBookId(String srcBookId) {
        this.srcBookId = srcBookId;
    }

    public void setTotalNeedChapterCount(int totalNeedChapterCount) {
        this.totalNeedChapterCount = totalNeedChapterCount;
    }

	public DownloadTask(String dbId, String srcBookId) {
		super();
		this.srcBookId = srcBookId;
		this.dbId = dbId;
	}

}
