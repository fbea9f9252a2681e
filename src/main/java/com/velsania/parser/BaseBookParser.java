/*
 * Base for book parsers that fetch a book's directory and chapter text. Each operation comes in a
 * blocking form that returns or throws, and an async form that takes a caller tag. Subclasses fix
 * parserType and bookId once in the constructor.
 */
package com.velsania.parser;

import com.velsania.ChapterContentNotFoundException;
import com.velsania.DirInfo;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.FormatUnsupportedException;
import lib.common.exception.NetErrorTimeoutException;

public abstract class BaseBookParser {

    protected final String bookId;

    protected final int parserType;



    public BaseBookParser(int type,String bookId){

        this.parserType = type;
        this.bookId =bookId;

    }

    /**
     * Setup hook that S3BookLoader calls right after construction; it does nothing unless
     * overridden.
     */
    public void load() {}


    public abstract String getChapterContentFromS3(Chapter chapter)throws NetErrorTimeoutException,ChapterContentNotFoundException,DirectoryNotFoundException,FormatUnsupportedException;

    public abstract void getChapterContentFromS3Asyncly(Chapter chapter, Object tag);

    public abstract DirInfo loadDir(BookData b)throws NetErrorTimeoutException,FormatUnsupportedException,DirectoryNotFoundException;

    public abstract void loadDirAsyncly(BookData b,Object tag);



}
