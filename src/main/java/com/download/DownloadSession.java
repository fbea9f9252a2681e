/*
 * Holds the state of one book download, shared between the service and its runnables: the ids, the
 * loaded book, the chapters still to fetch, the total count and a progress object. The state byte
 * is volatile because the handler thread can set it to deleted while a pool thread reads it in its
 * loop.
 */
package com.download;

import com.app.base.content.Chapter;
import com.milevia.db.BookData;

import java.util.LinkedList;
import java.util.List;

public class DownloadSession {
    List<Chapter> chapters = new LinkedList<Chapter>();
    int totalNeedChapterCount = 0;
    private String dbId;//数据库编号

    private String srcBookId;//来源编号
    // 下载状态：0 等待，1 下载中，2 暂停，3 删除
    private volatile byte downloadState = -1;

    // 下载状态数据
    private final RemoteDownloadState stateData = new RemoteDownloadState();

    // 下载中的书籍
    private BookData downloadBook;

    public DownloadSession(String dbId, String srcBookId) {
        this.dbId = dbId;
        this.srcBookId = srcBookId;
    }

    public boolean delete() {
        downloadState = 3;
        return true;
    }


    public String getDbId() {
        return dbId;
    }

    public BookData getDownloadBook() {
        return downloadBook;
    }

    public List<Chapter> getDownloadChapters() {
        return chapters;
    }

    public byte getDownloadState() {
        return downloadState;
    }

    public RemoteDownloadState getDownloadStateData() {
        return this.stateData;
    }

    public String getSrcBookId() {
        return srcBookId;
    }



    /**
     * Same object as getDownloadStateData.
     */
    public RemoteDownloadState getStateData() {
        return stateData;
    }

    public int getTotalNeedChapterCount() {
        return totalNeedChapterCount;
    }

    public boolean isDelete() {
        return downloadState == 3;
    }

    public boolean isDownloading() {
        return downloadState == 1;
    }

    public boolean isPausing() {
        return downloadState == 2;
    }

    public boolean isWaiting() {
        return downloadState == 0;
    }

    public boolean pause() {
        downloadState = 2;
        return true;
    }


    /**
     * Sets waiting, not downloading; only startDownload sets 1.
     */
    public boolean resume() {
        downloadState = 0;
        return true;
    }

    public void setDbId(String id) {
        this.dbId = id;
    }

    public void setDownloadBook(BookData downloadBook) {
        this.downloadBook = downloadBook;
    }

    public void setDownloadChapters(List<Chapter> downloadChapters) {
        this.chapters = downloadChapters;
    }

    public void setDownloadState(byte downloadState) {
        this.downloadState = downloadState;
    }

    public void setSrcBookId(String srcBookId) {
        this.srcBookId = srcBookId;
    }

    public void setTotalNeedChapterCount(int totalNeedChapterCount) {
        this.totalNeedChapterCount = totalNeedChapterCount;
    }

    public void startDownload() {
        downloadState = 1;
    }

    /**
     * Example: updateStateData(8, 5) sets the total and max to 8 and process to 3.
     */
    public void updateStateData(int totalCount, int unfinishedCount) {
        totalNeedChapterCount = totalCount;

        stateData.max = totalCount;
        stateData.process = totalCount - unfinishedCount;
    }

}
