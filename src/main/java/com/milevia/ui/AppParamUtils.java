/*
 * Keeps a process-wide map of values that screens hand over by key. put, get and pull lock on the
 * class, and pull removes the entry as it reads it.
 */
package com.milevia.ui;

import java.util.HashMap;
import java.util.Map;

public class AppParamUtils {

    public static Map<String, Object> maps = new HashMap<>();

    public synchronized static void put(String key, Object object) {
        maps.put(key, object);
    }

    /**
     * 获取内存中存储的数据后，立即释放内存
     */
    public synchronized static Object pull(String key) {
        return maps.remove(key);
    }

    public synchronized static Object get(String key) {
        return maps.get(key);
    }


    /**
     * Every instance of a class maps to one key, for example AboutActivity_.
     */
    public static String getKey(Object that) {
        return that.getClass().getSimpleName() + "_";
    }

}
