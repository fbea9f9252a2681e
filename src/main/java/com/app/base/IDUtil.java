package com.app.base;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Short, stable ids for DB keys, row keys and cache file names: the first 16 hex digits (64 bits)
 * of the string's MD5. The result must never change, because stored rows and caches are keyed by it.
 */
public class IDUtil {
    private static final char[] HEX = "0123456789abcdef".toCharArray();

    public static String shortID(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            char[] out = new char[16];
            for (int i = 0; i < 8; i++) {
                out[i * 2] = HEX[(digest[i] >> 4) & 0xf];
                out[i * 2 + 1] = HEX[digest[i] & 0xf];
            }
            return new String(out);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
