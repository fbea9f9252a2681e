/*
 * Caches book lists as Gson JSON in ACache under a caller-chosen key with a one-day lifetime, and
 * reads them back as lists.
 */
package com.milevia.xw.ui.util;

import android.content.Context;

import com.aws.dao.ListBookDao;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

/**
 * 简单做一些对象的缓存
 */
public class CacheHelper {

    public static void cacheBookList(Context context, String key, List<ListBookDao> bookList) {
        String cache = new Gson().toJson(bookList);
        // 缓存一天
        ACache.get(context).put(key, cache, 86400);
    }

    public static List<ListBookDao> loadCacheBookList(Context context, String key) {
        // Whatever getAsString returns is parsed. A parse error or a null result becomes a new
        // empty list, so callers never get null.
        String cache = ACache.get(context).getAsString(key);
        List<ListBookDao> newList = null;
        try {
            // The TypeToken subclass keeps the element type so Gson builds ListBookDao objects.
            Type type = new TypeToken<ArrayList<ListBookDao>>(){}.getType();
            newList = new Gson().fromJson(cache, type);
        } catch (Exception e) {
            newList = new ArrayList<ListBookDao>();
        }

        if (newList == null) {
            newList = new ArrayList<>();
        }
        return newList;
    }
}
