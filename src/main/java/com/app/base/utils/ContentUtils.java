/*
 * Text helpers for displayed content: compact count labels, paragraph reflow with full-width
 * indentation, collapsing of line breaks, and Simplified/Traditional Chinese conversion through
 * JChineseConvertor. The regular expressions are compiled once into static fields and shared by
 * the methods.
 */
package com.app.base.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import taobe.tec.jcc.JChineseConvertor;

public class ContentUtils {
    /**
     * Matches runs of ASCII spaces, the full-width space and tabs.
     */
    static Pattern spacePattern = Pattern.compile("[ 　\t]+");
    static Pattern newlinePattern = Pattern.compile("[\\n\\r]+");

    static Pattern carriageReturnPattern = Pattern.compile("\r+");
    static Pattern multiNewlinePattern = Pattern.compile("\n+".intern());

    /**
     * Integer division truncates above 9999: 12345 gives "1万+", while 9999 stays "9999".
     */
    public static String formatNumber(int num) {
        String query = "";
        if (num > 9999) {
            query = (num / 10000) + "万+";
        } else {
            query += num;
        }
        return query;
    }

    public static String formatParagraph(String originText) {
        if (TextUtils.isEmpty(originText)) {
            return originText;
        }
        String result = originText;
        Matcher spaceMatcher = spacePattern.matcher(originText);
        // Every space run is removed, even inside a line, so "a b" becomes "ab".
        if (spaceMatcher.find())
            result = spaceMatcher.replaceAll("");

        Matcher newlineMatcher = newlinePattern.matcher(result);
        if (newlineMatcher.find())
            result = newlineMatcher.replaceAll("\n" + "　　".intern());
        return "　　".intern() + result;
    }

    /**
     * Each CR run first becomes one LF, then LF runs collapse, so "a\r\n\r\nb" turns into "a\nb".
     */
    public static String removeMoreRN(String originText) {
        String result = originText;
        Matcher carriageReturnMatcher = carriageReturnPattern.matcher(result);
        if (carriageReturnMatcher.find())
            result = carriageReturnMatcher.replaceAll("\n".intern());

        Matcher multiNewlineMatcher = multiNewlinePattern.matcher(result);
        if (multiNewlineMatcher.find())
            result = multiNewlineMatcher.replaceAll("\n".intern());
        return result;
    }

    /**
     * Null or empty input and a conversion IOException both yield an empty string rather than the
     * original text.
     */
    public static String s2t(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        try {
            message = JChineseConvertor.getInstance().s2t(message);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return message;
    }

    public static String t2s(String message) {
        if (TextUtils.isEmpty(message)) {
            return "";
        }
        try {
            message = JChineseConvertor.getInstance().t2s(message);
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
        return message;
    }
}
