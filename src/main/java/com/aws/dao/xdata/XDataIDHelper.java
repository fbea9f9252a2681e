/*
 * Builds the xid strings that tell apart the different kinds of rows stored together in the xdata
 * table. Most keys are fixed strings, one per config kind. Two are built from input and carry
 * different prefixes, so they cannot collide with each other.
 */
package com.aws.dao.xdata;

import com.app.base.IDUtil;

public class XDataIDHelper {

    /**
     * For example, key 7 gives "xkey_7".
     */
    public static String XKeyId(int key) {
        return "xkey_" + key;
    }

    public static String recommendBookListId(String bookid) {
        return "rl_" + IDUtil.shortID(bookid);
    }

    public static String shelfRecommendListId(){
        return "shelfL3x1";
    }

    public static String searchRecommendListId(){
        return "searchRL3x1";
    }

    public static String searchRecommendOutListId(){
        return "searchOutRL3x1";
    }

    public static String rankConfigId() {
        return "rankConfig3x1";
    }


    public static String AppInfoId(){
        return "appInfo3";
    }

    public static String homeDataId(){
        return "home3x1";
    }

    public static String cateConfigId(){
        return "cateConfig3x1";
    }

    /**
     * MRConfigDao uses this as its default key, and SearchConfigDao uses searchConfigId();
     * changing either string moves that config to a different row.
     */
    public static String ADConfigId(){
        return "appAdConfig3x1";
    }

    public static String searchConfigId(){
        return "searchConfig3x1";
    }

    public static String defaultOutRListId(){
        return "defaultOutRL3x1";
    }

    public static String appTopNoticeId() {
        return "app_tpn3";
    }


    public static String AppMetaDataId() {
        return "appMeta3";
    }


    public static String defaultRListId(){
        return "defaultRL3x1";
    }

}
