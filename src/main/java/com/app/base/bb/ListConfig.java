/*
 * Constants naming lists: three integer positions and a set of string keys.
 */
package com.app.base.bb;

public class ListConfig {

    /**
     * Positions run from 1 to 3; no zero value is defined.
     */
    public static final int pos_boy = 1;
    public static final int pos_girl = 2;
    public static final int pos_bl = 3;


    /**
     * Feed keys end in _l0, while every other key below ends in _l1.
     */
    public static final String feedboy = "feedboy_l0";
    public static final String feedgirl = "feedgirl_l0";
    public static final String feedcommon = "feedcommon_l0";

    public static final String tab1BoyList = "t1boylistv1_l1";
    public static final String tab2GirlHotList = "t2girlhotlv1_l1";
    public static final String tab1GirlList = "t1girllistv1_l1";
    public static final String tab1BLList = "t1bllistv1_l1";

    /**
     * These three keys carry a dj_ prefix that the others lack.
     */
    public static final String tab2GirlNewestList = "dj_t2girlnewestv1_l1";
    public static final String lastestList = "dj_lastestv1_l1";

    public static final String newBooksList = "dj_newstbookv1_l1";

    public static final String dhdzkv2 = "dhdzkv2_l1";

    public static final String rtop3 = "rtop3_l1";

}
