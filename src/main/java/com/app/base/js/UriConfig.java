/*
 * Constants for building app URIs: http and https base addresses built from the app_scheme string
 * resource, path segments for each page or action, and an API version number.
 */
package com.app.base.js;

import com.milevia.reader.R;
import com.milevia.ui.XApp;

public class UriConfig {
    public static final int apiVer = 1;
    /**
     * Resolved once during class initialization through XApp.getInstance(), so the app instance
     * must exist before UriConfig is first touched.
     */
    public static final String http = "http://"+ XApp.getInstance().getString(R.string.app_scheme) +".host.example";
    public static final String https = "https://"+ XApp.getInstance().getString(R.string.app_scheme) +".host.example";
    /**
     * Each path begins with a slash so it can be appended directly to http or https.
     */
    public static final String commonuri = "/uri";
    public static final String detail = "/detail";
    public static final String parser = "/dataParser";
    public static final String readnovel = "/readnovel";
    public static final String booklist = "/booklist";
    public static final String pay = "/pay";
    public static final String rank = "/rank";
    public static final String store = "/store";
    public static final String finished = "/finished";
    public static final String cate = "/cate";
    public static final String search = "/search";
    public static final String searchList = "/searchlist";
    public static final String mine = "/mine";
    public static final String shelf = "/shelf";
    public static final String about = "/about";
    public static final String adConfig = "/adConfig";
    public static final String openXPage = "/openXPage";
    public static final String feedbackReply = "/feedbackReply";
    public static final String setUserProperty = "/userProperty";
    public static final String inweb = "/inweb";
}
