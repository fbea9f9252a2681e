/*
 * Reads a file of two-byte, low-byte-first characters as 51200-byte chunks, so callers can step
 * forward or back one char at a time and seek by byte offset. Only one chunk is decoded in memory
 * at a time. rollBuffer swaps it, taking over the chunk a background BufferThread prefetched when
 * the numbers match, then starts prefetching the next chunk. The byte position is partNum *
 * partSize + index * 2. Call setPosition first, because the read methods dereference buffer and
 * only rollBuffer creates it.
 */
package lib.common.flyer.reader.parser;

import java.io.EOFException;
import java.io.IOException;
import java.util.Arrays;

public class BookParser {

    BufferHolder buffer;

    /**
     * 当前位于当前块的索引位置
     */
    public int index = 0;


    /**
     * File length in bytes from BookReader; getPosition reaching it means end of file.
     */
    public int totalSize;

    /**
     * 缓冲区大小
     */
    private static final int partSize = 51200;

    /**
     * Highest chunk number that rollBuffer accepts.
     */
    private int partNumMax = 0;

    private BookReader bookReader;


    /**
     * 准备下一个读取字节的当前缓存区
     */
    private volatile BufferHolder nextBuff;

    /**
     * 缓冲区读取线程
     */
    private volatile BufferThread bfThread;


    public BookParser(String filepath) throws Exception {
        bookReader = new BookReader(filepath);
        totalSize = bookReader.getTotalLen();
        // Example: 120000 bytes gives 120000 / 51200 = 2. Exactly 102400 bytes also divides to 2,
        // but the decrement leaves 1, since no bytes lie past chunk 1.
        partNumMax = totalSize / partSize;
        if (totalSize % partSize == 0)
            partNumMax--;

    }


    public void close() {
        bookReader.destroy();
    }

    /**
     * Returns the char at index, then advances, so the cursor ends just past the returned char.
     */
    public char readNextChar() throws Exception {
        char tmp = readChar();
        index += 1;
        return tmp;
    }

    /**
     * Returns the char at index, then steps back, so a backward read yields the current char
     * before moving.
     */
    public char readBackChar() throws Exception {
        char tmp = readChar();
        index -= 1;
        return tmp;
    }

    private char readChar() throws Exception {
        // A position of -2 means index is -1 in chunk 0, so the cursor has stepped back past the
        // first char.
        if (getPosition() == totalSize || getPosition() == -2)
            throw new EOFException();
        // Off either end of the file: before the first char of chunk 0, or past the last char of
        // the final chunk.
        if ((index == -1 && buffer.partNum <= 0) || (index == buffer.getBuffer().length && (buffer.partNum + 1) * partSize >= totalSize)) {
            throw new EOFException();
        } else if (index == buffer.getBuffer().length) {
            // Crossing a chunk boundary loads the neighbouring chunk and puts index on its first
            // or last char.
            rollBuffer(buffer.partNum + 1);
            index = 0;
        } else if (index <= -1) {
            rollBuffer(buffer.partNum - 1);
            index = buffer.getBuffer().length - 1;
        }
        return buffer.getBuffer()[index];
    }

    /**
     * Asking for the chunk already loaded returns early and starts no new prefetch. Otherwise it
     * waits for any running prefetch so that nextBuff is final before the comparison, then reuses
     * a matching prefetch or reads the chunk synchronously.
     */
    private void rollBuffer(int partNum) throws Exception {
        if (buffer != null && partNum == buffer.partNum)
            return;
        if (partNum < 0) {
            throw new RuntimeException("Negative buffer num");
        }
        if (partNum > partNumMax) {
            throw new RuntimeException("Buffer num too large");
        }
        // Polls every 200 ms; BufferThread clears bfThread when its read ends.
        while (getBfThread() != null) {
            Thread.sleep(200);
        }
        BufferHolder pbuff = getNextBuff();
        if (pbuff != null && partNum == pbuff.partNum) {
            buffer = pbuff;
            setNextBuff(null);

        } else {
            buffer = new BufferHolder(partNum);
            buffer.read();
        }
        // Prefetches the following chunk at a priority below the default of 5, so a forward step
        // across the boundary can reuse it.
        BufferThread bThread = new BufferThread(partNum +
                1);
        bThread.setPriority(2);
        bThread.start();

    }


    /**
     * 返回当前位置在文件中已字节为单位的字符索引，0位初位置
     *
     * @return the position
     */
    public synchronized int getPosition() {
        int ret = 0;
        if (buffer != null)
            try {
                int partNum = buffer.partNum;
                // Example: chunk 1 with index 4400 gives 51200 + 8800 = 60000.
                ret = partNum * partSize + index * 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        return ret;
    }

    /**
     * 设置从缓冲区取字节数据的位置，下次readNextChar等语句就是从此处读取字节数据
     *
     * @param positionInBytes 设置以字节为单位的位置索引
     */
    public synchronized void setPosition(int positionInBytes) {
        // Example with 120000 bytes: 60000 selects chunk 1, 60000 % 51200 = 8800 bytes, so index
        // is 4400. An odd offset rounds down to the char that contains it. An offset past the end
        // clamps to the last chunk's last char.
        int NewpartNum = positionInBytes / partSize;
        try {
            if (NewpartNum < 0) {
                NewpartNum = 0;
            } else if (NewpartNum > partNumMax) {
                NewpartNum = partNumMax;
            }
            rollBuffer(NewpartNum);
            int pos = positionInBytes % partSize;
            this.index = pos / 2;
            if (this.index < 0) {
                this.index = 0;
            } else if (this.index >= buffer.getBuffer().length) {
                this.index = buffer.getBuffer().length - 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The argument is a byte offset despite its name. The result is true only within the first two
     * chars of chunk 0, that is bytes 0 to 3.
     */
    public boolean isStart(int index) {
        int partNum = index / partSize;
        int idx = index % partSize / 2;
        return buffer != null && partNum <= 0 && idx <= 1;
    }

    /**
     * Also takes a byte offset. An offset in the last chunk is compared with the char length of
     * whichever chunk is currently loaded.
     */
    public boolean isEnd(int index) {
        int partNum = index / partSize;
        int idx = index % partSize / 2;
        return buffer != null && (partNum > partNumMax || partNum >= partNumMax && idx >= buffer.getBuffer().length);
    }

    public BufferHolder getNextBuff() {
        return nextBuff;
    }

    public void setNextBuff(BufferHolder nextBuff) {
        this.nextBuff = nextBuff;
    }


    /**
     * One decoded chunk: char i holds bytes 2i and 2i+1, counted from partNum * partSize.
     */
    class BufferHolder {
        volatile int partNum;
        volatile int size = partSize;
        private char[] buffer;

        public BufferHolder(int buffNum) {
            partNum = buffNum;
        }

        public void read() throws IOException {
            byte[] mybuffer = new byte[size];
            int read = bookReader.read(mybuffer,
                    partNum * partSize, mybuffer.length);
            if (read == -1) throw new IOException();
            // BookReader.read returns the buffer length, so the real count is capped at the file end
            read = Math.max(0, Math.min(read, bookReader.getTotalLen() - partNum * partSize));
            // 只转换实际读取到的字节，保持字符索引与字节位置一一对应
            String dst = unicodebytes2str(Arrays.copyOf(mybuffer, read - read % 2));
            this.buffer = dst.toCharArray();
        }

        /**
         * Decodes each byte pair low byte first, and masks a2 because Java bytes are signed.
         * Carriage returns become spaces rather than being dropped, which keeps one char per two
         * bytes. Example: 0x41 0x00 gives 'A'.
         */
        private String unicodebytes2str(byte[] temp) {
            if (temp == null) return "";
            StringBuffer buffer = null;
            buffer = new StringBuffer("");

            for (int i = 0; i < temp.length; ) {
                int a1, a2;
                a1 = temp[i++];
                a2 = temp[i++];
                if (a1 == -1 && a2 == -2) {
                    // 文件头部两个字节是标记
                    buffer.append(' ');
                } else if (a1 == 0x0D && a2 == 0x0) {
                    buffer.append(' ');
                } else {
                    int u16 = (a1 & 0x00ff) | ((a2 << 8) & 0xff00);
                    buffer.append((char) u16);
                }
            }
            return buffer.toString();
        }

        public synchronized char[] getBuffer() {
            return buffer;
        }
    }

    /**
     * Reads one chunk off the caller's thread. It registers itself as bfThread when constructed,
     * before start, so rollBuffer waits on it from that point. On success it publishes the holder
     * as nextBuff before clearing bfThread.
     */
    class BufferThread extends Thread {
        private BufferHolder holder;

        public BufferThread(int partId) {
            setHolder((new BufferHolder(partId)));
            setBfThread(this);
        }

        @Override
        public void run() {
            try {
                getHolder().read();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (RuntimeException e) {
                e.printStackTrace();
                setBfThread(null);
                return;
            }
            setNextBuff(getHolder());
            setBfThread(null);

        }

        private synchronized void setHolder(BufferHolder holder) {
            this.holder = holder;
        }

        private synchronized BufferHolder getHolder() {
            return holder;
        }
    }

    public BufferThread getBfThread() {
        return bfThread;
    }

    public void setBfThread(BufferThread bfThread) {
        this.bfThread = bfThread;
    }
}
