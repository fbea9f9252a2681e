/*
 * Copies assets/tts/text.dat and assets/tts/speech_<voiceType>.dat into the app's files/tts
 * directory when the object is constructed, skipping any file already present. It exposes the
 * absolute paths of the copies for the engine's model file parameters. Construction does disk I/O
 * on the calling thread and throws IOException when an asset is missing or a file cannot be
 * written.
 */
package org.obdanor.tts;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * The offline engine's model files of one voice: copied once from assets/tts/ (text.dat and
 * speech_<voiceType>.dat) to the app's files directory, where the engine reads them.
 */
public class OfflineResource {
    private static final String ASSET_DIR = "tts/";

    private final String textFilename;
    private final String modelFilename;

    /**
     * @throws IOException when an asset is missing or cannot be copied
     */
    public OfflineResource(Context context, String voiceType) throws IOException {
        Context app = context.getApplicationContext();
        File dir = new File(app.getFilesDir(), "tts");
        // The directory is created only when absent; if creation fails, the copy does not start.
        if (!dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        textFilename = copyAsset(app.getAssets(), "text.dat", dir);
        modelFilename = copyAsset(app.getAssets(), "speech_" + voiceType + ".dat", dir);
    }

    private static String copyAsset(AssetManager assets, String name, File dir) throws IOException {
        File target = new File(dir, name);
        // A target that already exists is kept as it is, so a changed asset is not copied again.
        if (!target.isFile()) {
            // The copy is written to a .tmp file and then renamed. A copy that stops partway
            // leaves only the .tmp file, which the next attempt overwrites, and never a partial
            // target.
            File tmp = new File(dir, name + ".tmp");
            InputStream in = assets.open(ASSET_DIR + name);
            try {
                OutputStream out = new FileOutputStream(tmp);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                }
            } finally {
                in.close();
            }
            // renameTo reports failure by returning false instead of throwing, so the failure is
            // turned into an IOException here.
            if (!tmp.renameTo(target)) {
                throw new IOException("cannot create " + target);
            }
        }
        return target.getAbsolutePath();
    }

    public String getTextFilename() {
        return textFilename;
    }

    public String getModelFilename() {
        return modelFilename;
    }
}
