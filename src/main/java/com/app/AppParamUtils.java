/*
 * Passes objects between callers through one shared static map: put stores under a key, pull
 * removes and returns it once.
 */
package com.app;

import java.util.HashMap;
import java.util.Map;

public class AppParamUtils {

    public static Map<String,Object> maps = new HashMap<>();

    public static String getKey(Object o) {
        return o.getClass().getSimpleName()+"_";
    }

    public static synchronized void put(String key, Object o) {
        maps.put(key,o);
    }

    public static synchronized Object pull(String key) {
        return maps.remove(key);
    }
}
