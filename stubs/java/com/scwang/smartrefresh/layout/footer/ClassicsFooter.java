// Stand-in for SmartRefreshLayout 1.x's ClassicsFooter (not served). It is the served 2.x
// ClassicsFooter (io.github.scwang90:refresh-footer-classics); the 1.x static texts, which the app
// assigns once at start-up, are copied into the 2.x statics each time a footer is made.
package com.scwang.smartrefresh.layout.footer;

import android.content.Context;
import android.util.AttributeSet;

public class ClassicsFooter extends com.scwang.smart.refresh.footer.ClassicsFooter {

    public static String REFRESH_FOOTER_PULLING = null;
    public static String REFRESH_FOOTER_RELEASE = null;
    public static String REFRESH_FOOTER_REFRESHING = null;
    public static String REFRESH_FOOTER_LOADING = null;
    public static String REFRESH_FOOTER_FINISH = null;
    public static String REFRESH_FOOTER_FAILED = null;
    public static String REFRESH_FOOTER_NOTHING = null;

    public ClassicsFooter(Context context) {
        this(context, null);
    }

    public ClassicsFooter(Context context, AttributeSet attrs) {
        super(copyTexts(context), attrs);
    }

    private static Context copyTexts(Context context) {
        com.scwang.smart.refresh.footer.ClassicsFooter.REFRESH_FOOTER_PULLING = REFRESH_FOOTER_PULLING;
        com.scwang.smart.refresh.footer.ClassicsFooter.REFRESH_FOOTER_RELEASE = REFRESH_FOOTER_RELEASE;
        com.scwang.smart.refresh.footer.ClassicsFooter.REFRESH_FOOTER_REFRESHING = REFRESH_FOOTER_REFRESHING;
        com.scwang.smart.refresh.footer.ClassicsFooter.REFRESH_FOOTER_LOADING = REFRESH_FOOTER_LOADING;
        com.scwang.smart.refresh.footer.ClassicsFooter.REFRESH_FOOTER_FINISH = REFRESH_FOOTER_FINISH;
        com.scwang.smart.refresh.footer.ClassicsFooter.REFRESH_FOOTER_FAILED = REFRESH_FOOTER_FAILED;
        com.scwang.smart.refresh.footer.ClassicsFooter.REFRESH_FOOTER_NOTHING = REFRESH_FOOTER_NOTHING;
        return context;
    }
}
