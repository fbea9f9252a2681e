package com.milevia;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.function.Supplier;

import stub.server.StubServer;

/** Plays the host's part for tests and the start command: the backend stand-in, the main looper, screenshots. */
public final class AppHost {
    private static StubServer server;
    private static File backendDir;

    private AppHost() {
    }

    /**
     * Starts the backend stand-in once per JVM, with a work folder of its own (test classes run in parallel JVMs),
     * and points the JVM's proxy and trust settings at it.
     */
    public static synchronized StubServer backend() throws java.io.IOException {
        if (server == null) {
            backendDir = new File("target/stub-data", String.valueOf(ProcessHandle.current().pid()));
            server = StubServer.start(backendDir);
            server.useAsProxy();
        }
        return server;
    }

    /** A file of the backend stand-in's work folder, e.g. "tables/apperror.json". */
    public static File backendFile(String path) {
        return new File(backendDir, path);
    }

    /** Runs the main looper (and the time it waits for) until the condition gives a value, or fails. */
    public static <T> T await(String what, Supplier<T> condition) {
        long end = System.currentTimeMillis() + 30000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            T value = condition.get();
            if (value != null && !Boolean.FALSE.equals(value)) {
                return value;
            }
            SystemClock.sleep(20);
        }
        throw new AssertionError("timed out waiting for " + what);
    }

    /** The next activity the app started, waited for. */
    public static Intent nextStarted(String what) {
        return await(what, () -> shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Builds, shows and resumes the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    public static <A extends Activity> A open(Intent intent) throws ClassNotFoundException {
        Class<A> type = (Class<A>) Class.forName(intent.getComponent().getClassName());
        A activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Every text the view tree shows, in simplified characters (the app shows traditional ones by default). */
    public static java.util.List<String> shownTexts(View v) {
        java.util.List<String> out = new java.util.ArrayList<>();
        if (v == null || v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof android.widget.TextView) {
            out.add(com.app.base.utils.ContentUtils.t2s(((android.widget.TextView) v).getText().toString()));
        } else if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                out.addAll(shownTexts(((android.view.ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }

    /** Saves what the activity's window shows as target/screens/NAME.png. */
    public static void screenshot(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, name + ".png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
