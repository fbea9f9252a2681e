/*
 * Loader for local text books where every operation is a no-op: the blocking calls return false or
 * null, and the async calls post nothing.
 */
package com.velsania.bookloader;

import com.velsania.DirInfo;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;

public class LocalTxtBookLoader extends BookLoader {
    public LocalTxtBookLoader(String bookid) {
        // The id is rewritten through buildLocalFileID and the type is fixed at 99.
        super(BookData.buildLocalFileID(bookid), 99);
    }

    @Override
    public boolean saveChapterToCache(Chapter chapter) {
        return false;
    }

    @Override
    public DirInfo loadDir(BookData b) {
        return null;
    }

    @Override
    public void loadDirAsyncly(BookData b, Object tag) {

    }

    @Override
    public void saveChapterToCacheAsyncly(Chapter chapter, Object tag) {

    }
}
