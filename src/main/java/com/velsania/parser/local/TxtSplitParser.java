/*
 * Parser stub for local text books, typed 99 and keyed by the BookData's id. Every method returns
 * null or does nothing, so callers of loadDir or getChapterContentFromS3 get null rather than an
 * exception.
 */
package com.velsania.parser.local;

import com.velsania.DirInfo;
import com.velsania.parser.BaseBookParser;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.DirectoryNotFoundException;

public class TxtSplitParser extends BaseBookParser {

    public TxtSplitParser(BookData bookData) {
        super(99,bookData.getBookId());
    }

    @Override
    public String getChapterContentFromS3(Chapter chapter) {
        return null;
    }

    @Override
    public void getChapterContentFromS3Asyncly(Chapter chapter, Object tag) {

    }

    @Override
    public DirInfo loadDir(BookData b) throws DirectoryNotFoundException {
        return null;
    }

    @Override
    public void loadDirAsyncly(BookData b, Object tag) {

    }
}
