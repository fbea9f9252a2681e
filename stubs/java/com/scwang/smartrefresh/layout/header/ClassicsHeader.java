// Stand-in for SmartRefreshLayout 1.x's ClassicsHeader (not served). It is the served 2.x
// ClassicsHeader (io.github.scwang90:refresh-header-classics); the 1.x static texts, which the app
// assigns once at start-up, are copied into the 2.x statics each time a header is made, so the 2.x
// header shows them. REFRESH_HEADER_UPDATE is a java.text.SimpleDateFormat pattern for the
// last-update line.
package com.scwang.smartrefresh.layout.header;

import android.content.Context;
import android.util.AttributeSet;

public class ClassicsHeader extends com.scwang.smart.refresh.header.ClassicsHeader {

    public static String REFRESH_HEADER_PULLING = null;
    public static String REFRESH_HEADER_REFRESHING = null;
    public static String REFRESH_HEADER_LOADING = null;
    public static String REFRESH_HEADER_RELEASE = null;
    public static String REFRESH_HEADER_FINISH = null;
    public static String REFRESH_HEADER_FAILED = null;
    public static String REFRESH_HEADER_SECONDARY = null;
    public static String REFRESH_HEADER_UPDATE = null;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(copyTexts(context), attrs);
    }

    private static Context copyTexts(Context context) {
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_PULLING = REFRESH_HEADER_PULLING;
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_REFRESHING = REFRESH_HEADER_REFRESHING;
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_LOADING = REFRESH_HEADER_LOADING;
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_RELEASE = REFRESH_HEADER_RELEASE;
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_FINISH = REFRESH_HEADER_FINISH;
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_FAILED = REFRESH_HEADER_FAILED;
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_SECONDARY = REFRESH_HEADER_SECONDARY;
        com.scwang.smart.refresh.header.ClassicsHeader.REFRESH_HEADER_UPDATE = REFRESH_HEADER_UPDATE;
        return context;
    }
}
