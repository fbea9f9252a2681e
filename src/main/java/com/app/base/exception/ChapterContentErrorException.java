/*
 * Checked exception that keeps the related Chapter in a package-visible field and sets no message.
 */
package com.app.base.exception;

import com.app.base.content.Chapter;

/**
 * 章节内容解析或者获取异常
 */
public class ChapterContentErrorException extends Exception{

    Chapter chapter;
    public ChapterContentErrorException(Chapter chapter_){
        super();
        chapter=chapter_;
    }

}
