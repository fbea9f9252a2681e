package lib.common.flyer.reader.parser;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class BookReader {

    private static final int BUFFER = 16 * 1024;
    private int totalLen;
    private String filePath;
    private DataInputStream datainputstream;

    private int currentPos = 0;

    public BookReader(String filePath) throws Exception {
        try {
            this.filePath = filePath;
            datainputstream = openDataInputStream();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public int getTotalLen() {
        return totalLen;
    }

    private DataInputStream openDataInputStream() throws IOException {
        destroy();
        File file = new File(filePath);
        this.totalLen = (int) file.length();
        InputStream is = new FileInputStream(filePath);
        return new DataInputStream(is);
    }

    private int bytesToInt(byte b[]) {
        int sum = 0;
        for (int i = 0; i < 2; ++i) {
            int n = b[i] < 0 ? b[i] + 256 : b[i];
            sum += n << 8 * i;
        }
        return sum;
    }

    public void destroy() {
        try {
            if (datainputstream != null) {
                datainputstream.close();
                datainputstream = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public int read(byte[] b, int off, int len) {
        if (off < 0 || off > this.totalLen) return 0;
        if (off < this.currentPos) {
            skip(off, true);
            this.currentPos = 0;
        } else {
            skip(off - this.currentPos, false);
        }

        if ((off + len) > this.totalLen) {
            len = this.totalLen - off;
        }

        byte[] buffer = new byte[len];

        if (len < BUFFER) {
            try {
                datainputstream.read(buffer);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            int read = 0;
            int times = len / BUFFER;
            for (int i = 0; i < times; i++) {
                byte[] temp = new byte[BUFFER];
                try {
                    datainputstream.read(temp);
                    System.arraycopy(temp, 0, buffer, read, BUFFER);
                    read += BUFFER;
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            int leftLen = len - read;
            byte[] temp2 = new byte[leftLen];
            try {
                datainputstream.read(temp2);
                System.arraycopy(temp2, 0, buffer, read, leftLen);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

        System.arraycopy(buffer, 0, b, 0, buffer.length);
        this.currentPos = off + buffer.length;

        System.gc();
        return b.length;
    }

    private void skip(int len, boolean reset) {
        if (reset) {
            try {
                datainputstream.close();
                datainputstream = openDataInputStream();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (len <= 0) return;

        byte fb[];
        if (BUFFER > len) {
            fb = new byte[len];
            try {
                datainputstream.read(fb);
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            int times = len / BUFFER;
            for (int i = 0; i < times; i++) {
                fb = new byte[BUFFER];
                try {
                    datainputstream.read(fb);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            fb = new byte[len - times * BUFFER];
            try {
                datainputstream.read(fb);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }


        System.gc();
    }
}
