package lib.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * The other version's file helper: com.app.base.utils.FileHelper (whose statics it inherits) plus
 * the few members only this version calls.
 */
public class FileHelper extends com.app.base.utils.FileHelper {

    /**
     * A text file from assets, read as UTF-8; "" when it cannot be read.
     */
    public static String readAssetsJsonFile(Context context, String fileName) {
        return readAssetsData(context, fileName);
    }

    /**
     * The whole file as bytes.
     */
    public static byte[] readData(File file) throws IOException {
        InputStream in = new FileInputStream(file);
        try {
            byte[] buffer = new byte[(int) file.length()];
            int read = 0;
            while (read < buffer.length) {
                int n = in.read(buffer, read, buffer.length - read);
                if (n < 0) {
                    throw new IOException("unexpected end of " + file);
                }
                read += n;
            }
            return buffer;
        } finally {
            in.close();
        }
    }

    /**
     * Deletes the directory at path with everything in it.
     */
    public static void deletfDirectory(String path) {
        deleteFileDirectory(new File(path));
    }
}
