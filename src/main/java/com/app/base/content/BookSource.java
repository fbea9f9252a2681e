/*
 * Integer codes for book sources, written as hexadecimal constants, each with a distinct value.
 */
package com.app.base.content;

public class BookSource {
    public static final int BOOK_SRC_BLNovel = 0x10;
    public static final int BOOK_SRC_xqiuShu = 0x13;

    public static final int BOOK_SRC_xquge = 0x17;

    public static final int BOOK_SRC_bqg3 = 0x19;
    public static final int BOOK_SRC_bqg = 0x1A;
    public static final int BOOK_SRC_bqd = 0x1B;
    public static final int BOOK_SRC_dingd = 0x1C;
    public static final int BOOK_SRC_tl = 0x1D;
    public static final int BOOK_SRC_xbqg = 0x1E;
    public static final int BOOK_SRC_xiaomi = 0x1F;
    public static final int BOOK_SRC_bqxs = 0x20;
    public static final int BOOK_SRC_xdingd = 0x21;
    public static final int BOOK_SRC_bqd520 = 0x22;

    public static final int BOOK_SRC_du1du = 0x3;

    public static final int BOOK_SRC_bixiange = 0x4;

    public static final int BOOK_SRC_bxwx = 0x6;

    public static final int BOOK_SRC_ewenxue = 0x7;

    public static final int BOOK_SRC_JJ = 0x9;

    /**
     * At 0x0101 (257) this is the only code above one byte; the others range from 0x3 to 0x22.
     */
    public static final int BOOK_SRC_S3_SPLIT = 0x0101;
}
