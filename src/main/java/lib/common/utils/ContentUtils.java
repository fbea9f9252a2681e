/*
 * Text helpers for book content: compact counts, paragraph layout, brief truncation and
 * simplified/traditional Chinese conversion through JChineseConvertor. formatParagraph does the
 * layout, and shortBrief builds on it.
 */
package lib.common.utils;

import android.text.TextUtils;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import taobe.tec.jcc.JChineseConvertor;

public class ContentUtils {

    static Pattern whitespacePattern = Pattern.compile("[ \u3000\t]+");
    static Pattern newlinePattern = Pattern.compile("[\\n\\r]+");

    /**
     * Counts above 9999 are floored to whole 万 units: 12345 gives "1万+", 9999 stays "9999".
     */
    public static String formatNumber(int count){
        if(count > 9999){
            return  (count / 10000) + "万+";
        }
        return count + "";
    }

    public static String formatParagraph(String content){
        if(TextUtils.isEmpty(content)) {
            return content;
        }

        String result;
        Matcher matcher = whitespacePattern.matcher(content);

        //删除空格
        if(matcher.find()){
            result = matcher.replaceAll("");
        } else {
            result = content;
        }

        matcher = newlinePattern.matcher(result);

        //格式化段落符
        if(matcher.find()){
            result = matcher.replaceAll("\n　　".intern());
        }

        //头部添加段落符
        result = "　　" + result;

        return result;
    }

    /**
     * Returns "" for empty input or when the converter throws IOException.
     */
    public static String s2t(String simple) {
        if (TextUtils.isEmpty(simple)) {
            return "";
        }

        try {
            JChineseConvertor convertor = JChineseConvertor.getInstance();
            return convertor.s2t(simple);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return "";
    }

    public static String shortBrief(String brief) {
        if (TextUtils.isEmpty(brief)) {
            return "";
        }

        String result = formatParagraph(brief);

        // The 120-character limit counts the added indent, and "..." is appended beyond it.
        if (result.length() > 120) {
            result = result.substring(0 , 120);
            result += "...";
        }

        return result;
    }

    /**
     * Same handling as s2t, converting in the other direction.
     */
    public static String t2s(String trad) {
        if (TextUtils.isEmpty(trad)) {
            return "";
        }

        try {
            JChineseConvertor convertor = JChineseConvertor.getInstance();
            return convertor.t2s(trad);
        } catch (IOException ex) {
            ex.printStackTrace();
        }

        return "";
    }
}
