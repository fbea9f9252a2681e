/*
 * Declares five public static final string constants used as app-wide keys and ids; it holds no
 * logic or state.
 */
package com.app;

public class AppConfig {
    public static final String bdTTSAppId = "YOUR_BD_TTS_APP_ID";
    public static final String bdTTSAppKey = "YOUR_BD_TTS_APP_KEY";
    public static final String bdTTSSecretKey = "YOUR_BD_TTS_SECRET_KEY";

    public static final String umeng = "YOUR_UMENG_APP_KEY";

    public static final String xbb = "YOUR_XBB_KEY";
}
