/*
 * Detects a text file's character set from its bytes, and normalises several Chinese charset names
 * so that such text is read as GBK.
 */
package com.app.base.content;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.mozilla.universalchardet.UniversalDetector;

public class ContentHelper {



    /**
     * A null name becomes "gbk", and the five listed Chinese charset names, matched
     * case-sensitively, become "GBK"; any other name is returned unchanged.
     */
    public static String coverEncoding(String code) {
        String encoding = code;
        if (encoding == null) {
            encoding = "gbk";
        } else if (encoding.equals("GB18030") || encoding.equals("ISO-2022-CN")
                || encoding.equals("BIG5") || encoding.equals("EUC-TW") ||
                encoding.equals("HZ-GB-2312")) {
            encoding = "GBK";
        }
        return encoding;
    }

    /**
     * Feeds the file to the detector in 4096-byte chunks until the detector reports done or the
     * file ends. It returns the detected name, which can be null if nothing was detected, or the
     * empty string if opening or reading the file fails.
     */
    public static String getTextCode(String fileName) {
        int len = 4096;
        FileInputStream fis = null;
        String encoding = "";
        try {
            byte[] buf = new byte[len];
            UniversalDetector detector = null;
            int lenBuf = 0;
            fis = new FileInputStream(fileName);
            detector = new UniversalDetector(null);
            while ((lenBuf = fis.read(buf)) > 0 && !detector.isDone())
                detector.handleData(buf, 0, lenBuf);//处理检测数据
            detector.dataEnd();//检测结束

            encoding = detector.getDetectedCharset();
            detector.reset();
        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null)
                    fis.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return encoding;
    }
}
