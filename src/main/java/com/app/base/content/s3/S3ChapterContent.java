/*
 * Serializable chapter record from a batch response, holding an id, a title, the body text and a
 * mode that says how the body is encoded; setters return the instance so calls can chain.
 */
package com.app.base.content.s3;

import java.io.Serializable;

public class S3ChapterContent implements Serializable {
    private String chapterId;
    private String content;
    /**
     * Zero means the content is stored as given; any other value selects the key that
     * saveChapterCache uses to decrypt it.
     */
    private int mode;
    private String title;

    public String getChapterId() {
        return chapterId;
    }

    public String getContent() {
        return content;
    }

    public int getMode() {
        return mode;
    }

    public String getTitle() {
        return title;
    }

    public S3ChapterContent setChapterId(String chapterId) {
        this.chapterId = chapterId;
        return this;

    }

    public S3ChapterContent setContent(String content) {
        this.content = content;
        return this;

    }

    public S3ChapterContent setMode(int mode) {
        this.mode = mode;
        return this;

    }

    public S3ChapterContent setTitle(String title) {
        this.title = title;
        return this;

    }
}
