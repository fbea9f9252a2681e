/*
 * Reads byte ranges from a file through one sequential DataInputStream. It remembers where the
 * stream stands in currentPos. A request further ahead discards the bytes in between. A request
 * behind it closes and reopens the file, then discards bytes from the start. Reads and discards go
 * in 16K chunks.
 */
package com.milevia.reader.core.parser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * @Comments 文档读取
 **/
public class BookReader {
    private DataInputStream datainputstream;
    /**
     * Chunk size for discarding and reading bytes.
     */
    private final static int BUFFER = 1024 * 16;    //采用16k的缓存
    private int currentPos = 0;
    private int totalLen;
    private String filePath;

    private DataInputStream openDataInputStream() throws IOException {
        File f = new File(filePath);
        // Refreshed on each open; the file length is cast to int.
        totalLen = (int) f.length();
        return new DataInputStream(new FileInputStream(filePath));
    }

    public BookReader(String filename) {
        try {
            filePath = filename;
            datainputstream = openDataInputStream();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 快速跳过
     */
    private void skip(int value, boolean reStart) {
        // With reStart the stream is reopened at offset 0, so value is counted from the start of
        // the file.
        if (reStart) {
            destroy();
            try {
                datainputstream = openDataInputStream();
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        if (value > 0 && datainputstream != null) {
            // Larger skips go in whole chunks plus a remainder: 40000 bytes is 2 × 16384 = 32768,
            // then 7232.
            if (BUFFER > value) {
                byte[] buf = new byte[value];
                try {
                    datainputstream.read(buf);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            } else {
                int i = value / BUFFER;
                for (int a = 0; a < i; a++) {
                    byte[] buffer = new byte[BUFFER];
                    try {
                        datainputstream.read(buffer);
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
                byte[] buffer = new byte[value - BUFFER * i];
                try {
                    datainputstream.read(buffer);
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }

            System.gc();
        }
    }

    /**
     * 销毁释放
     */
    public synchronized void destroy() {
        try {
            if (datainputstream != null) {
                datainputstream.close();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        } finally {
            datainputstream = null;
        }
    }

    public int getTotalLen() {
        return totalLen;
    }

    /**
     * 从文件读取字段到buffer
     */
    public int read(byte[] buffer, int i, int j) {
        // Copies up to j bytes from file offset i into the start of buffer.
        int ret = 0;
        //如果超出范围，不读取，则返回
        if (datainputstream == null || i < 0 || i > totalLen) {
            return ret;
        }
        // The stream only moves forward, so an earlier offset needs a reopen and a skip from the
        // start.
        if (i < currentPos) {
            skip(i, true);
            currentPos = 0;
        } else {
            skip(i - currentPos, false);
        }
        if (datainputstream == null) {
            return ret;
        }
        // Clamps the count at end of file: offset 51200 with j 51200 in a 60000-byte file reads
        // 8800.
        if (i + j > totalLen) {
            j = totalLen - i;
        }
        byte[] buf = new byte[j];

        if (j < BUFFER) {
            try {
                datainputstream.read(buf);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            int z = j / BUFFER;
            int pos = 0;
            for (int a = 0; a < z; a++) {
                byte[] b = new byte[BUFFER];
                try {
                    datainputstream.read(b);
                    System.arraycopy(b, 0, buf, pos, BUFFER);
                    pos += BUFFER;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            byte[] b = new byte[j - pos];
            try {
                datainputstream.read(b);
                System.arraycopy(b, 0, buf, pos, j - pos);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        // Bytes past the copied count keep whatever buffer already held.
        System.arraycopy(buf, 0, buffer, 0, buf.length);
        // Later calls measure their forward skip from this offset.
        currentPos = i + buf.length;
        System.gc();
        // Reports the caller's array length, not the number of bytes copied.
        ret = buffer.length;
        return ret;
    }
}
