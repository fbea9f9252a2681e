package com.app.base.api;

/**
 * Which recommendation section styles this client can draw.
 */
public class ApiConfig {
    /* 1 linear .. 12 navigator: the styles the XPage adapters handle */
    private static final int MIN_STYLE_ID = 1;
    private static final int MAX_STYLE_ID = 12;

    public static boolean isSupportType(int styleid) {
        return styleid >= MIN_STYLE_ID && styleid <= MAX_STYLE_ID;
    }
}
