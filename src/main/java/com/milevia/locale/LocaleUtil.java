/*
 * Reads the app's current configuration locale and classifies it, either as a yes/no test against
 * simplified Chinese or as one of four encoding values for Chinese variants and English.
 */
package com.milevia.locale;

import com.milevia.ui.XApp;

import java.util.Locale;

public class LocaleUtil {

    /**
     * Returns true unless the locale equals Locale.SIMPLIFIED_CHINESE (zh_CN) exactly; if reading
     * the locale throws, the flag stays false, so the result is true.
     */
    public static boolean isTransationChineseLan() {
        boolean isChineseLan = false;
        try {
            XApp mainApplication = XApp.getInstance();
            Locale l = mainApplication.getResources().getConfiguration().locale;
            isChineseLan = l.equals(Locale.SIMPLIFIED_CHINESE);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return !isChineseLan;
    }

    public static LocalEncoding locale() {
        Locale l = null;
        try {
            XApp mainApplication = XApp.getInstance();
            l = mainApplication.getResources().getConfiguration().locale;
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Country is checked before script, so zh-Hant-HK yields ZH_HK, while zh_TW or zh-Hant
        // yield ZH_TW; plain zh, other languages and an unreadable locale all fall through to EN.
        if (l != null && "zh".equals(l.getLanguage())) {
            if ("HK".equals(l.getCountry())) {
                return LocalEncoding.Encoding_ZH_HK;
            } else if ("Hant".equals(l.getScript()) || "TW".equals(l.getCountry())) {
                return LocalEncoding.Encoding_ZH_TW;
            } else if ("Hans".equals(l.getScript()) || "CN".equals(l.getCountry())) {
                return LocalEncoding.Encoding_ZH;
            }
        }
        return LocalEncoding.Encoding_EN;
    }

    public enum LocalEncoding {
        Encoding_ZH,
        Encoding_ZH_TW,
        Encoding_ZH_HK,
        Encoding_EN
    }
}
