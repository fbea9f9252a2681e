/*
 * Splits a novel text file into chapter bodies wherever chapter headings match, and saves each
 * body through CacheHelper against Chapter entries taken in order from a caller's list. Lines are
 * read in batches of about a hundred, and removeMoreRN collapses line breaks before each match
 * pass. getTextCode and coverEncoding detect and normalise a file's charset, and formatBrief
 * cleans a book blurb.
 */
package com.velsania;

import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import lib.common.bean.Chapter;
import lib.common.utils.ContentUtils;

import org.mozilla.universalchardet.UniversalDetector;

public class ContentHelper {

    /**
     * Matches one or more heading tokens such as 第十二章, 续篇三 or 正文, then up to ten non-newline
     * characters and one whitespace character. For "第十二章 风起\n" the whole line is matched, newline
     * included, so heading text never reaches a saved body.
     */
    private static final String rex = "(番外篇|正文|續篇(壹|贰|叁|肆|伍|陆|柒|捌|玖|拾|佰|仟|零|一|二|三|四|五|六|七|八|九|十|百|千|[0-9])|续篇(壹|贰|叁|肆|伍|陆|柒|捌|玖|拾|佰|仟|零|一|二|三|四|五|六|七|八|九|十|百|千|[0-9])|(續篇|续篇|第)(壹|贰|叁|肆|伍|陆|柒|捌|玖|拾|佰|仟|零|一|二|三|四|五|六|七|八|九|十|百|千|[0-9])+(章|节|回|卷|集|幕|计|篇|部|節|計))+(.){0,10}(\\u3000|\\s|\\t|\\n|\\r)";

    //连续的空格和tab
    static Pattern spacePattern = Pattern.compile("[  \t]+");
    //连续的回车
    static Pattern carriageReturnPattern = Pattern.compile("\r+");
    static Pattern newlinePattern = Pattern.compile("\n+".intern());


	/**
	 * Each non-empty body removes one chapter from the front of list, so list must follow the
	 * heading order in the file, and it ends up holding only the chapters left without a body. A
	 * body is the text between the end of one heading match and the start of the next. Non-empty
	 * text before the first heading goes to the first chapter. If the file cannot be opened, the
	 * method returns with list untouched.
	 */
	public static void processSplitContentFiles(String p_id, List<Chapter> list,File fstart) {
        Pattern pattern = Pattern.compile(rex);

        BufferedReader br = null;
        InputStreamReader isr = null;
        // 文件按utf-8读取
        try {
            // The file is always read as UTF-8, whatever getTextCode would report.
            isr = new InputStreamReader(new FileInputStream(fstart), "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        if (isr != null) {
            br = new BufferedReader(isr);
        } else {
            return;
        }

        String line = null;
        try {
            line = br.readLine();
            StringBuilder buffer = new StringBuilder();

            int skip = 0;
            // 相邻标题之间没有内容时沿用上一次截取的内容
            String newTopic = "";

            while (line != null) {
                buffer.append(line);
                buffer.append("\n");
                // The first match pass runs after 101 lines. skip is then reset to 1, so each
                // later pass runs after another 100 lines.
                if(skip++ < 100){
                    line = br.readLine();
                    continue;
                }
                String contentString = buffer.toString();
                contentString = ContentHelper.removeMoreRN(contentString);

                Matcher m = pattern.matcher(contentString);

                int start = 0;
                while (m.find()) {
                    if(m.start()>start && start >=0){
                        newTopic = contentString.substring(start,m.start());
                    }
                    start = m.end();
                    if (list.isEmpty() || TextUtils.isEmpty(newTopic)) {
                        continue;
                    }

                    Chapter chapter = list.remove(0);

                    String cont = ContentUtils.formatParagraph(newTopic);

                    CacheHelper.saveChapterCache(cont, p_id, chapter);
                }

                // 最后一个标题之后的内容留到下一批处理
                buffer.delete(0, buffer.length());
                // A batch with no heading keeps start at 0, so the whole batch is carried forward
                // and the buffer keeps growing until a heading appears.
                if (start < contentString.length()) {
                    String overStr = contentString.substring(start);
                    buffer.append(overStr);
                }

                line = br.readLine();
                skip = 1;
            }

            // Runs once after end of file on whatever the last batch left. A file of 100 lines or
            // fewer is matched only here.
            String contentString = buffer.toString();
            contentString = ContentHelper.removeMoreRN(contentString);
            Matcher m = pattern.matcher(contentString);
            int start = 0;
            while (m.find()) {
                if(m.start()>start && start >=0){
                    newTopic = contentString.substring(start,m.start());
                }
                start = m.end();
                if (list.isEmpty() || TextUtils.isEmpty(newTopic)) {//循环剩余的不再存
                    continue;
                }
                Chapter chapter = list.remove(0);
                String cont = ContentUtils.formatParagraph(newTopic);
                CacheHelper.saveChapterCache(cont, p_id, chapter);
            }
            // Text after the final heading has no heading to close it, so it is saved here for the
            // next chapter if one remains. An empty file reaches this point with nothing to save.
            if (start < contentString.length() && start >=0) {
                String cStr = contentString.substring(start);
                if (!list.isEmpty() && !TextUtils.isEmpty(cStr)) {
                    Chapter chapter = list.remove(0);
                    String cont = ContentUtils.formatParagraph(cStr);
                    CacheHelper.saveChapterCache(cont, p_id, chapter);
                }
            }

            buffer.delete(0, buffer.length());

        } catch (IOException e) {
            e.printStackTrace();
        }

        if (br != null) {
            try {
                br.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
	}

    /**
     * 从文件中提取编码方式
     */
    public static String getTextCode(String fname) {
        // Returns an empty string if the file cannot be opened or read. Otherwise it returns the
        // detector's result, which is null when no charset was recognised.
        String encoding = "";
        byte[] buf = new byte[4096];
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(fname);

            UniversalDetector detector = new UniversalDetector(null);

            int nread;
            while ((nread = fis.read(buf)) > 0 && !detector.isDone()) {
                detector.handleData(buf, 0, nread);
            }
            detector.dataEnd();

            encoding = detector.getDetectedCharset();

            detector.reset();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fis != null) {
                try {
                    fis.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return encoding;
    }


    /**
     * Null becomes lowercase "gbk", the five listed Chinese charset names become "GBK", and any
     * other name is returned as given. For example, "BIG5" gives "GBK" while "UTF-8" stays
     * "UTF-8".
     */
    public static String coverEncoding(String codeType) {
        if (codeType == null) {
            return "gbk";
        }
        if (codeType.equals("GB18030") || codeType.equals("ISO-2022-CN") ||
                codeType.equals("BIG5") || codeType.equals("EUC-TW") ||
                codeType.equals("HZ-GB-2312")) {
            return "GBK";
        }

        return codeType;
    }

    /**
     * Each run of carriage returns becomes one newline, and then each run of newlines collapses to
     * one, which also removes blank lines. For example, "a\r\n\r\nb" becomes "a\n\n\n\nb" and then
     * "a\nb". The find checks only skip a replaceAll that would change nothing.
     */
    public static String removeMoreRN(String mcontString) {
        String result = mcontString;
        Matcher matcher = carriageReturnPattern.matcher(result);
        if (matcher.find()) {
            result = matcher.replaceAll("\n".intern());
        }
        Matcher matcher1 = newlinePattern.matcher(result);
        if (matcher1.find()) {
            result = matcher1.replaceAll("\n".intern());
        }

        return result;
    }


    //简介-清洗
    public static String formatBrief(String brief) {

        String mbrief = brief;
        // Null or empty input gets a fixed placeholder blurb.
        if (TextUtils.isEmpty(mbrief)) {
            return "大神之作、精彩内容";
        }
        // Each label in turn keeps only the text after its last occurrence, working on the result
        // of the previous cut; the added offset is the label's length. For example, "【简介】xx简介：yy"
        // becomes "xx简介：yy" here and then "yy" at the "简介：" step.
        int idx  = mbrief.lastIndexOf("【简介】");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+4);
        }

        idx  = mbrief.lastIndexOf("内容简介：");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+5);
        }

        idx  = mbrief.lastIndexOf("简介：");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+3);
        }

        idx  = mbrief.lastIndexOf("简介");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+2);
        }
        idx  = mbrief.lastIndexOf("文案：");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+3);
        }
        idx  = mbrief.lastIndexOf("【文案】");
        if (idx >=0) {
            mbrief = mbrief.substring(idx+4);
        }

        idx  = mbrief.lastIndexOf("文案一");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+3);
        }
        idx  = mbrief.lastIndexOf("文案一");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+3);
        }

        idx  = mbrief.lastIndexOf("【文案1");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+5);
        }
        idx  = mbrief.lastIndexOf("【文案2】");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+5);
        }
        idx  = mbrief.lastIndexOf("文案");
        if (idx >=0) {
            mbrief = mbrief.substring(idx+2);
        }

        idx  = mbrief.lastIndexOf("内容介绍");
        if (idx >=0 ) {
            mbrief = mbrief.substring(idx+4);
        }
        // HTML line breaks, carriage returns, tabs and form feeds become newlines. Then a newline,
        // a whitespace-only gap and another newline are deleted together, which joins the text on
        // both sides, so "a\n \nb" becomes "ab".
        mbrief = mbrief.replaceAll("<br />","\n");
        mbrief = mbrief.replaceAll("<br/>","\n");

        mbrief = mbrief.replaceAll("\r+", "\n");
        mbrief = mbrief.replaceAll("\t", "\n");
        mbrief = mbrief.replaceAll("\n+", "\n");
        mbrief = mbrief.replaceAll("\f+", "\n");
        mbrief = mbrief.replaceAll(" \u3000\u3000", "  ");
        mbrief = mbrief.replaceAll("\n\\s*\n", "");

        mbrief = mbrief.replaceAll("潇湘", "");
        mbrief = mbrief.replaceAll("晋江", "");
        mbrief = mbrief.replaceAll("连城", "");
        mbrief = mbrief.replaceAll("VIP", "");
        mbrief = mbrief.replaceAll("起点", "");
        mbrief = mbrief.replaceAll("阅文", "");
        mbrief = mbrief.replaceAll("17k", "");
        mbrief = mbrief.replaceAll("悠空网", "");
        mbrief = mbrief.replaceAll("女生网", "");

        return mbrief;
    }
}
