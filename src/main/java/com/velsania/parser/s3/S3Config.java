/*
 * Constant storage path prefixes and file extensions; s3_book_path is the folder holding each
 * book's objects.
 */
package com.velsania.parser.s3;

public class S3Config {
    public final static String VV_EXT = ".out";
    public final static String VPAGE_EXT = ".json";
    public final static String s3_book_path = "s3_book";
    public final static String s3_vvui_path = "s3_ui/1000";
    public final static String s3_vpage_path = "s3_vvpage/1000";


}
