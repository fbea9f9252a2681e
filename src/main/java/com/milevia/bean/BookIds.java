/*
 * Builds short book ids with IDUtil.shortID; database ids are "00_" + shortID(title + "_" +
 * author).
 */
package com.milevia.bean;

import com.app.base.IDUtil;

public final class BookIds {

    public static String makeShortId(String bookid){
        return IDUtil.shortID(bookid);
    }

    public static String makeDbId(String title,String author){
        String legalId=IDUtil.shortID(title+"_"+author);
        return "00_"+legalId;
    }
}
