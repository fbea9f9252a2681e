/*
 * Stores strings and serialized objects as files in one directory under the app cache dir, each
 * file holding an 8-byte deadline followed by the payload. Both put methods go through write().
 * Both getters go through read(), which checks the deadline and strips the header. write() and
 * read() are synchronized on the single shared instance.
 */
package com.milevia.xw.ui.util;

import android.content.Context;

import com.app.base.IDUtil;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.nio.charset.StandardCharsets;

/**
 * A small key/value file cache under getCacheDir()/ACache, one file per key. Each file starts with
 * the entry's deadline in epoch milliseconds (-1: never expires); an expired entry reads as null
 * and is deleted.
 */
public class ACache {
    private static final long NO_DEADLINE = -1;
    private static ACache sInstance;

    private final File dir;

    private ACache(File dir) {
        this.dir = dir;
    }

    /**
     * One instance per process, made from the application context on first use.
     */
    public static synchronized ACache get(Context context) {
        if (sInstance == null) {
            sInstance = new ACache(new File(context.getApplicationContext().getCacheDir(), "ACache"));
        }
        return sInstance;
    }

    public void put(String key, Serializable value) {
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(value);
            out.close();
            // Objects stored this way never expire.
            write(key, NO_DEADLINE, bytes.toByteArray());
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Kept for saveTimeSeconds seconds.
     */
    public void put(String key, String value, int saveTimeSeconds) {
        // Seconds are widened to long before the multiply, so 3600 gives now plus 3,600,000 ms
        // without int overflow.
        write(key, System.currentTimeMillis() + saveTimeSeconds * 1000L, value.getBytes(StandardCharsets.UTF_8));
    }

    public String getAsString(String key) {
        byte[] data = read(key);
        return data == null ? null : new String(data, StandardCharsets.UTF_8);
    }

    public Object getAsObject(String key) {
        byte[] data = read(key);
        if (data == null) {
            return null;
        }
        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(data))) {
            return in.readObject();
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private File file(String key) {
        return new File(dir, IDUtil.shortID(key));
    }

    private synchronized void write(String key, long deadline, byte[] data) {
        // Creates the directory on the first write.
        dir.mkdirs();
        try (DataOutputStream out = new DataOutputStream(new FileOutputStream(file(key)))) {
            out.writeLong(deadline);
            out.write(data);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private synchronized byte[] read(String key) {
        File file = file(key);
        if (!file.exists()) {
            return null;
        }
        try (DataInputStream in = new DataInputStream(new FileInputStream(file))) {
            long deadline = in.readLong();
            // An entry is still valid at its exact deadline and expires only after it.
            if (deadline != NO_DEADLINE && System.currentTimeMillis() > deadline) {
                // The stream is closed before the delete, so the file is not open while it is
                // removed.
                in.close();
                file.delete();
                return null;
            }
            // The payload is everything after the 8-byte long header.
            byte[] data = new byte[(int) file.length() - 8];
            in.readFully(data);
            return data;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
