package lib.common.utils;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ByteArrayOutputStream;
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
     * A file from assets as bytes (a VirtualView template); null when it cannot be read.
     */
    public static byte[] readAssetsFile(Context context, String fileName) {
        try {
            InputStream in = context.getAssets().open(fileName);
            try {
                ByteArrayOutputStream out = new ByteArrayOutputStream();
                byte[] buffer = new byte[8192];
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
                return out.toByteArray();
            } finally {
                in.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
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
