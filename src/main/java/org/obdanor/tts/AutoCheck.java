/*
 * One shared instance checks a speech InitConfig on a new thread. It reports whether appId, apiKey
 * and secretKey are filled in, without writing their values, then the mode, then whether the text
 * and speech model paths from the params exist as files. When done it posts MSG_CHECK_DONE, with
 * itself as obj, to the given handler. obtainDebugMessage holds the same lock as the check, so it
 * cannot read a report that is still being written.
 */
package org.obdanor.tts;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.baidu.tts.client.SpeechSynthesizer;

import java.io.File;

/**
 * Checks an engine configuration off the main thread (account filled in, offline model files
 * present) and sends the result to the given handler as message 100 with itself as obj;
 * obtainDebugMessage() gives the report.
 */
public class AutoCheck {
    public static final int MSG_CHECK_DONE = 100;

    private static AutoCheck instance;
    private final Context context;
    private final StringBuilder report = new StringBuilder();

    private AutoCheck(Context context) {
        // The application context is kept because the shared instance outlives any activity passed
        // in.
        this.context = context.getApplicationContext();
    }

    public static synchronized AutoCheck getInstance(Context context) {
        // Only the first caller's context is used; later contexts are ignored.
        if (instance == null) {
            instance = new AutoCheck(context);
        }
        return instance;
    }

    public void check(final InitConfig config, final Handler handler) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (AutoCheck.this) {
                    // The report is cleared at each check, so it holds only the last check to
                    // finish.
                    report.setLength(0);
                    report.append("package: ").append(context.getPackageName()).append('\n');
                    line("appId", config.getAppId());
                    line("apiKey", config.getAppKey());
                    line("secretKey", config.getSecretKey());
                    report.append("mode: ").append(config.getTtsMode()).append('\n');
                    if (config.getParams() != null) {
                        file(config.getParams().get(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE));
                        file(config.getParams().get(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE));
                    }
                }
                // Sent after the lock is released, so the handler can read the report at once.
                handler.sendMessage(Message.obtain(handler, MSG_CHECK_DONE, AutoCheck.this));
            }
        }, "tts-autocheck").start();
    }

    private void line(String name, String value) {
        // Only presence is written: an empty or null value gives "missing", anything else gives
        // "set".
        report.append(name).append(TextUtils.isEmpty(value) ? ": missing" : ": set").append('\n');
    }

    private void file(String path) {
        // A null path is written as "null: missing"; a directory also counts as missing.
        report.append(path).append(path != null && new File(path).isFile() ? ": ok" : ": missing").append('\n');
    }

    public synchronized String obtainDebugMessage() {
        return report.toString();
    }
}
