/*
 * Four int constants with distinct values 0 through 3 that tell data-type cases apart, so they can
 * serve as switch labels.
 */
package com.aws.dao.doc;

public class Config {
    public static final int data_type_list = 0;
    public static final int data_type_newewsbook_list = 1;
    public static final int data_type_catelist = 2;
    public static final int data_type_newbook_list = 3;
}
