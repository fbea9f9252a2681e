package com.app.base.utils;

import java.util.Collections;
import java.util.List;

public class ListUtil {

    /**
     * Shuffles the list in place; null or short lists are left as they are.
     */
    public static void randList(List<?> list) {
        if (list == null || list.size() < 2) {
            return;
        }
        Collections.shuffle(list);
    }
}
