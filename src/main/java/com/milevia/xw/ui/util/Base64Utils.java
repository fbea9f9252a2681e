/*
 * Converts between Base64 text and bytes through a third-party Base64 codec, using the platform
 * default charset for the String and byte conversions.
 */
package com.milevia.xw.ui.util;

import it.sauronsoftware.base64.Base64;

/**
 * base64编解码
 */
public class Base64Utils {

    /**
     * 缓存的大小 1kb
     */
    private static final int CACHE_SIZE = 1024;

    // 解码
    public static byte[] decode(String data) throws Exception {
        return Base64.decode(data.getBytes());
    }

    // 编码
    public static String encode(byte[] bytes) throws Exception {
        return new String(Base64.encode(bytes));
    }
}
