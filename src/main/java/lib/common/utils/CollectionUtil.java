/*
 * Joins a list of strings into one delimited string and splits such a string back into a new
 * mutable list, with a comma as the default delimiter.
 */
package lib.common.utils;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CollectionUtil {

    public final static String defaultLimiter = ",";

    public static String toListString(List<String> list) {
        return toListString(list, defaultLimiter);
    }

    /**
     * An empty or null limiter falls back to a comma. A null element is appended as "null". An
     * empty or null list yields "".
     */
    public static String toListString(List<String> list, String limiter) {
        StringBuilder strBuilder = new StringBuilder();
        if (TextUtils.isEmpty(limiter)) {
            limiter = defaultLimiter;
        }
        if (list != null && !list.isEmpty()) {
            boolean first = true;
            for (String str : list) {
                if (!first) {
                    strBuilder.append(limiter);
                }
                first = false;
                strBuilder.append(str);
            }
        }
        return strBuilder.toString();
    }

    public static List<String> fromListString(String listStr) {
        return fromListString(listStr, defaultLimiter);
    }

    public static List<String> fromListString(String listStr, String limiter) {
        if (TextUtils.isEmpty(limiter)) {
            limiter = defaultLimiter;
        }
        if (TextUtils.isEmpty(listStr)) {
            return new ArrayList<String>();
        } else {
            List<String> list =  new ArrayList<String>();
            // split treats limiter as a regular expression and drops trailing empty strings:
            // "a,,b," gives [a, "", b]. The copy into an ArrayList makes the result resizable.
            list.addAll(Arrays.asList(listStr.split(limiter)));
            return list;
        }
    }
}
