/*
 * Serves a large UCS-2 little-endian text file one character at a time, forward or backward,
 * through a position that is a byte offset. The file is cut into 50K-byte parts, and only the
 * active part is decoded into a char array in a BufferHolder. When reading crosses a part
 * boundary, rollBuffer swaps in the neighbouring part, taking it from the cache if present. It
 * then asks a background HandlerThread to load the following part into cacheBuffers. The worker
 * and the reading thread share buffer, bookReader and the cache under the BookParser monitor, and
 * destroy hands release of the reader to the worker.
 */
package com.milevia.reader.core.parser;

import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import java.io.EOFException;
import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * @Comments 文档加载器 ，采用个分段缓冲机制(50K)来阅读大文档 ，并且采用多线程来读取下一段数据与缓存数据
 **/
public class BookParser {
    /**
     * 单个分段 50K ,ucs2编码下，尤其注意
     */
    private static final int partSize = 1024 * 50;

    /**
     * 正在活动的缓冲区
     */
    private BufferHolder buffer;

    /**
     * 文档加载工具类
     */
    private BookReader bookReader;

    /**
     * 文档最大分段索引
     */
    private int partNumMax;

    /**
     * 此工作线程与其handler
     */
    private BgWorkThread workThread;

    /**
     * 文档缓存map
     */
    private Map<Integer, BufferHolder> cacheBuffers;

    /**
     * 缓冲区中即将读取的字符的索引
     */
    public int index = 0;

    /**
     * 文档总长度
     */
    public int totalSize;

    /**
     * Opens the file and derives the highest part index from its byte length, then starts the
     * prefetch thread, which must run before any rollBuffer call can queue work.
     */
    public BookParser(String filename) {
        bookReader = null;
        partNumMax = 0;
        cacheBuffers = Collections.synchronizedMap(new HashMap());
        bookReader = new BookReader(filename);
        totalSize = bookReader.getTotalLen();
        partNumMax = totalSize / partSize;
        // A length that fills its last part exactly has no extra part: 102400 bytes gives 102400 /
        // 51200 = 2, reduced to 1, so parts 0 and 1.
        if (totalSize % partSize == 0) partNumMax--;
        workThread = new BgWorkThread();
        workThread.startWork();
    }

    /**
     * 直接读取文档段落
     */
    private static BufferHolder doRollBuffer(BookReader bookReader, int bufferNum) throws Exception {
        // Loads one part synchronously on the calling thread; the worker uses it to fill the
        // cache.
        BufferHolder temp = new BufferHolder(bookReader, bufferNum);
        temp.read();
        return temp;
    }

    /**
     * 读取字符
     */
    private char readChar() throws Exception {
        if (buffer == null)
            throw new EOFException();

        // A position of -2 is part 0 with index -1, one character before the start of the file.
        if (getPosition() == totalSize || getPosition() == -2) {
            throw new EOFException();
        }

        // Stepping before part 0 or past the last character of the final part ends the read
        // instead of rolling to a part that does not exist.
        if (index == -1 && buffer.partNum <= 0 || index == buffer.getBuffer().length && (buffer.partNum + 1) * partSize >= totalSize)
            throw new EOFException();

        // Crossing the end of the array moves to the first character of the next part; crossing
        // below zero moves to the last character of the previous one.
        if (index == buffer.getBuffer().length) {
            rollBuffer(buffer.partNum + 1);
            index = 0;
        } else if (index <= -1) {
            rollBuffer(buffer.partNum - 1);
            index = buffer.getBuffer().length - 1;
        }

        return buffer.getBuffer()[index];
    }

    /**
     * 读取文档段落
     */
    private void rollBuffer(int index) throws Exception {
        //如果要读取的段落与正在使用的段落相同，则直接返回
        if (buffer != null && index == buffer.partNum) {
            // Returning here avoids reloading the active part and queuing another prefetch.
            return;
        }
        //段落索引错误
        if (index < 0) {
            throw new RuntimeException("Negative buffer num");
        }
        if (index > partNumMax) {
            throw new RuntimeException("Buffer num too large");
        }

        //从缓存读取
        BufferHolder cacheBuffer = cacheBuffers.remove(index);

        //表示是否需要读取
        boolean needRead = false;
        // The swap is done under the monitor that getPosition, setPosition and the worker's cache
        // insert also use, so they never see a half-changed state.
        synchronized (this) {
            if (cacheBuffer != null && index == cacheBuffer.partNum) {
                buffer = cacheBuffer;
            } else {
                buffer = new BufferHolder(bookReader, index);
                needRead = true;
            }
        }
        // A part not found in the cache is read from disk here, outside the lock, so file I/O does
        // not hold the monitor.
        if (needRead && buffer != null)
            buffer.read();

        // Only the following part is prefetched; since the cache lookup uses remove, each cached
        // part is taken once.
        if (workThread != null)
            workThread.rollbuffer(index + 1);
    }

    /**
     * 销毁
     */
    public synchronized void destroy() {
        // With a worker running, release happens on the worker thread after its queue is cleared;
        // otherwise the reader and cache are released here.
        if (workThread != null) {
            workThread.stopWork();
        } else {
            if (bookReader != null) {
                bookReader.destroy();
            }
            bookReader = null;
            cacheBuffers.clear();
            buffer = null;
        }

        workThread = null;
    }

    public synchronized int getPosition() {
        int result = 0;
        try {
            if (buffer != null) {
                // Each char is two bytes, so part 1 with index 50 gives 51200 + 100 = 51300.
                result = buffer.partNum * partSize + index * 2;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return result;
    }

    public boolean isEnd(int pos) {
        // Splits a byte offset into part and char index: 102402 gives part 2 and index (2 / 2) =
        // 1.
        int p = pos / partSize;
        int i = pos % partSize / 2;
        if (buffer == null || buffer.buffer == null)
            return false;
        return p > partNumMax || p >= partNumMax && i >= buffer.getBuffer().length;
    }

    public boolean isStart(int pos) {
        int p = pos / partSize;
        int i = pos % partSize / 2;
        if (buffer == null)
            return false;
        // True only within part 0 when the char index is at most 1, that is byte offsets below 4.
        return p <= 0 && i <= 1;
    }

    public char readBackChar() throws Exception {
        // Returns the character at the current index, then moves the index one back; readNextChar
        // moves it one forward.
        char result = readChar();
        index--;
        return result;
    }

    public char readNextChar() throws Exception {
        char result = readChar();
        index++;
        return result;
    }

    public synchronized void setPosition(int p) {
        // Clamps the part into 0..partNumMax and the index into the loaded array: 51300 loads part
        // 1 and sets index 50.
        int num = p / partSize;
        try {
            if (num < 0)
                num = 0;
            else if (num > partNumMax)
                num = partNumMax;

            rollBuffer(num);

            index = p % partSize / 2;
            if (index < 0)
                index = 0;
            else if (index >= buffer.getBuffer().length)
                index = buffer.getBuffer().length - 1;
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * @Comments 后台工作的线程
     **/
    private class BgWorkThread extends HandlerThread {
        private Handler workingHandler;

        public BgWorkThread() {
            // Names the thread with a time-based suffix and passes 2 as its process priority.
            super((new StringBuilder()).append("t_bookloader").append(System.currentTimeMillis()).toString(), 2);
            workingHandler = null;
        }

        /**
         * Requests are dropped while the handler does not exist, before startWork or after
         * stopWork.
         */
        public synchronized void rollbuffer(int bufferNum) {
            if (workingHandler != null) {
                workingHandler.sendMessage(Message.obtain(workingHandler, 1, bufferNum, 0));
            }
        }

        public void startWork() {
            // getLooper waits until the started thread has prepared its looper, so the handler can
            // be bound to it.
            start();
            Looper looper = getLooper();
            if (looper != null) {
                workingHandler = new Handler(looper) {
                    public void handleMessage(Message msg) {
                        if (msg.what == 1) {
                            try {
                                // Drops every other prefetch request queued behind this one, so
                                // only this part is loaded.
                                removeMessages(1);
                                if (bookReader != null) {
                                    BufferHolder t = doRollBuffer(bookReader, msg.arg1);
                                    if (t != null)
                                        synchronized (BookParser.this) {
                                            if (cacheBuffers != null) {
                                                // Stored under its part number so a later rollBuffer
                                                // to that part takes it without touching the file.
                                                cacheBuffers.put(t.partNum, t);
                                            }
                                        }
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        } else if (msg.what == 2) {
                            // Stop message: clears the queue, then releases the reader and all
                            // buffers under the shared monitor before the looper quits.
                            removeCallbacksAndMessages(null);
                            synchronized (BookParser.this) {
                                if (bookReader != null) {
                                    bookReader.destroy();
                                }
                                bookReader = null;
                                buffer = null;
                                cacheBuffers.clear();
                            }
                            try {
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2)
                                    quitSafely();
                                else
                                    quit();
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                            System.gc();
                        }
                    }

                };
            }
        }

        public synchronized void stopWork() {
            if (workingHandler != null) {
                // Clearing the queue first keeps any pending prefetch from running after the stop
                // message is handled.
                workingHandler.removeCallbacksAndMessages(null);
                workingHandler.sendEmptyMessage(2);
            }
            workingHandler = null;
        }
    }

    /**
     * @Comments 记录段落
     **/
    static class BufferHolder {
        /**
         * One part of the file: its index, the reader it loads from, and its decoded chars, which
         * stay null until read.
         */
        public BufferHolder(BookReader bookReader, int partNum) {
            bufferSize = partSize;
            buffer = null;
            this.partNum = partNum;
            this.bookReader = bookReader;
        }

        /**
         * Decodes byte pairs low byte first: 0x41, 0x00 becomes 'A'. The pair FF FE and the
         * carriage return 0x0D 0x00 each become a space.
         */
        private String unicodebytes2str(byte bytes[]) {
            if (bytes == null) return "";
            StringBuffer stringbuffer = new StringBuffer("");
            int i = 0;
            do {
                if (i >= bytes.length) {
                    return stringbuffer.toString();
                }
                byte temp1 = bytes[i];
                byte temp2 = bytes[i + 1];

                if (((temp1 == (byte) 0xff) && (temp2 == (byte) 0xfe)) || ((temp1 == 13) && temp2 == 0)) {
                    stringbuffer.append(' ');
                } else {
                    stringbuffer.append((char) (0xff00 & (temp2 << 8) | (0xff & temp1)));
                }

                i += 2;
            } while (true);
        }

        public synchronized void clear() {
            buffer = null;
            bookReader = null;
        }

        public synchronized char[] getBuffer() {
            return buffer;
        }

        public void read() throws IOException {
            // Reads partSize bytes starting at partNum * partSize and throws IOException only when
            // there is no reader.
            byte bytes[] = new byte[bufferSize];
            int i = -1;
            if (bookReader != null)
                i = bookReader.read(bytes, partNum * partSize, bytes.length);
            if (i == -1) {
                throw new IOException();
            } else {
                // Bytes past end of file stay zero in the final part. Trailing zero chars are
                // dropped, so the array may be shorter than partSize / 2.
                String s = unicodebytes2str(bytes);
                int end = s.length();
                while (end > 0 && s.charAt(end - 1) == '\0') end--;
                buffer = s.substring(0, end).toCharArray();
                return;
            }
        }

        volatile int partNum;
        volatile int bufferSize;
        private char buffer[];
        BookReader bookReader;
    }
}
