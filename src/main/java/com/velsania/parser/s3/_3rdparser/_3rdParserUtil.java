package com.velsania.parser.s3._3rdparser;

import com.app.base.content.BookSource;
import com.aws.dao.S3ParserInfo;

/**
 * The third-party sites this version reads, by source id (the ids of BookSource): each site's
 * base URL (the same as the main program's fetchers use) and its parser.
 */
public class _3rdParserUtil {

    /**
     * @return the site's base URL without a trailing '/', or "" for an unknown source
     */
    public static String getBaseUrl(int srcId) {
        switch (srcId) {
            case BookSource.BOOK_SRC_du1du:
                return "http://m.du1du.org";
            case BookSource.BOOK_SRC_xbqg:
                return "https://www.xsbiquge.com";
            default:
                return "";
        }
    }

    /**
     * @return the parser of the book's site, or null when there is no parser info or the site is
     * unknown
     */
    public static _3rdParser getParser(String bookId, S3ParserInfo parserInfo) {
        if (parserInfo == null) {
            return null;
        }
        switch (parserInfo.getSrc_id()) {
            case BookSource.BOOK_SRC_du1du:
                return new Du1DuParser(bookId, parserInfo);
            case BookSource.BOOK_SRC_xbqg:
                return new XXBiqugeParser(bookId, parserInfo);
            default:
                return null;
        }
    }
}
