package com.aws.bb;

import com.app.base.IDUtil;

/**
 * The hash-key (hId) values of the DynamoDB book tables: a per-table prefix and the short id of
 * the trimmed word, tag, category or book id. The backend fills its rows under the same keys.
 */
public class hashkey_util {
    private static final String FULL_BOOK = "fb_";
    private static final String RECOMMEND_BOOK = "rb_";
    private static final String SEARCH_KEY = "sk_";
    private static final String TAG_BOOK = "tb_";

    /* a null value (callers may pass an unset category) is keyed like "" */
    private static String key(String prefix, String value) {
        return prefix + IDUtil.shortID(value == null ? "" : value.trim());
    }

    public static String fullbook_hashkey(String bookId) {
        return key(FULL_BOOK, bookId);
    }

    public static String recommendbook_hashkey(String word) {
        return key(RECOMMEND_BOOK, word);
    }

    public static String seachkey_hashkey(String searchKey) {
        return key(SEARCH_KEY, searchKey);
    }

    public static String tagbook_hashkey(String tag) {
        return key(TAG_BOOK, tag);
    }
}
