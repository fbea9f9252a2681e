package com.velsania.parser.s3._3rdparser;

import com.aws.dao.S3ParserInfo;
import com.velsania.ChapterContentNotFoundException;
import com.velsania.DirInfo;

import java.text.SimpleDateFormat;

import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.DirectoryNotFoundException;
import lib.common.exception.FormatUnsupportedException;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;

/**
 * A book's copy on a third-party site, described by its S3ParserInfo (site, base URL, the site's
 * book and directory ids): the site's parser reads the book data, the chapter list and the text.
 */
public abstract class _3rdParser {
    /** The form in which update times are stored: "2018-10-10 00:00". */
    protected final SimpleDateFormat updateDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");

    protected final String bookId;
    protected final S3ParserInfo parserInfo;

    public _3rdParser(String bookId, S3ParserInfo parserInfo) {
        this.bookId = bookId;
        this.parserInfo = parserInfo;
    }

    public abstract String getChapterContentFrom3Rd(Chapter chapter)
            throws ChapterContentNotFoundException, DirectoryNotFoundException, FormatUnsupportedException, NetErrorTimeoutException;

    public abstract DirInfo getDirInfo() throws DirectoryNotFoundException, FormatUnsupportedException;

    public abstract BookData parseBookData()
            throws NetErrorResourceNotFoundException, FormatUnsupportedException, NetErrorTimeoutException;
}
