/*
 * Routes book table names to paging query helpers. isBookTable accepts five names: rankbook,
 * catebook, tagsbook, timebook and searchbook. newBookDataQueryHelper picks the matching factory
 * and passes the hash key and page limit through.
 */
package com.aws.dao;

import android.text.TextUtils;

import com.aws.ddb.query.DDBPageQueryHelper;

public class S3DBMapper {

    /**
     * A null or empty name returns false before any equals call, so callers need no null check.
     */
    public static boolean isBookTable(String tableName) {
        if (TextUtils.isEmpty(tableName)) {
            return false;
        }
        if (tableName.equals(RankBookDao.tabName)) {
            return true;
        } else if (tableName.equals(CateBookDao.tabName)) {
            return true;
        } else if (tableName.equals("tagsbook")) {
            return true;
        } else if (tableName.equals("timebook")) {
            return true;
        } else if (tableName.equals("searchbook")) {
            return true;
        }
        return false;
    }

    /**
     * Returns null for an empty name or any name outside the five; e.g. ("timebook", k, 20) calls
     * newTimeBookPageQueryHelperWithHashId(k, 20).
     */
    public static DDBPageQueryHelper newBookDataQueryHelper(String tableName, String key, int limit) {
        if(TextUtils.isEmpty(tableName)) {
            return null;
        }
        DDBPageQueryHelper qh = null;
        if (tableName.equals(RankBookDao.tabName)) {
            qh = DDBPageQueryHelper.newRankBookPageQueryHelperWithHashId(key, limit);
        } else if (tableName.equals(CateBookDao.tabName)) {
            // catebook and tagsbook both go to the tag-book helper.
            qh = DDBPageQueryHelper.newTagBookPageQueryHelperWithHashId(key, limit);
        } else if (tableName.equals("tagsbook")) {
            qh = DDBPageQueryHelper.newTagBookPageQueryHelperWithHashId(key, limit);
        } else if (tableName.equals("timebook")) {
            qh = DDBPageQueryHelper.newTimeBookPageQueryHelperWithHashId(key, limit);
        } else if (tableName.equals("searchbook")) {
            qh = DDBPageQueryHelper.newSearchBookPageQueryHelperWithHashId(key, limit);
        }
        return qh;
    }
}
