/*
 * Owns one HandlerThread and posts every engine call to it. The calls run on that thread one at a
 * time, in the order they were made. The constructor queues setup first (context, listener,
 * account, parameters, then initTts), so speak, pause and the rest run only after init has
 * returned. The init result reaches the main handler as MSG_INIT_OK, or as MSG_INIT_FAILED with
 * the engine code in arg1 and a message in obj.
 */
package org.obdanor.tts;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.HashMap;
import java.util.Map;

/**
 * The speech engine driven from a worker thread, so no call blocks its caller. Starting it sends
 * message 1 (ready) or 2 (failed, arg1 = engine code) to the main handler.
 */
public class NonBlockSyntherizer {
    public static final int MSG_INIT_OK = 1;
    public static final int MSG_INIT_FAILED = 2;

    private final HandlerThread thread;
    private final Handler worker;
    private final Handler mainHandler;
    private final SpeechSynthesizer engine = SpeechSynthesizer.getInstance();

    public NonBlockSyntherizer(final Context context, final InitConfig config, Handler mainHandler) {
        this.mainHandler = mainHandler;
        thread = new HandlerThread("tts-engine");
        thread.start();
        // This handler is bound to the worker thread's looper, so every runnable posted to it runs
        // on that thread.
        worker = new Handler(thread.getLooper());
        worker.post(new Runnable() {
            @Override
            public void run() {
                engine.setContext(context);
                engine.setSpeechSynthesizerListener(config.getListener());
                engine.setAppId(config.getAppId());
                engine.setApiKey(config.getAppKey(), config.getSecretKey());
                // Params are applied before initTts, so the engine starts with them already set,
                // such as the model file paths.
                applyParams(config.getParams());
                int result = engine.initTts(config.getTtsMode());
                // Only 0 counts as success. Any other value is passed on in arg1, for example 5
                // becomes arg1 5 and "initTts failed: 5".
                if (result == 0) {
                    sendToMain(MSG_INIT_OK, 0, null);
                } else {
                    sendToMain(MSG_INIT_FAILED, result, "initTts failed: " + result);
                }
            }
        });
    }

    private void sendToMain(int what, int arg1, Object obj) {
        // With no main handler the result is dropped, but the engine is still started.
        if (mainHandler != null) {
            mainHandler.sendMessage(Message.obtain(mainHandler, what, arg1, 0, obj));
        }
    }

    private void applyParams(Map<String, String> params) {
        if (params != null) {
            for (Map.Entry<String, String> e : params.entrySet()) {
                engine.setParam(e.getKey(), e.getValue());
            }
        }
    }

    public void speak(final String text) {
        worker.post(new Runnable() {
            @Override
            public void run() {
                engine.speak(text);
            }
        });
    }

    public void setParams(Map<String, String> params) {
        // Copied on the caller's thread, so later changes the caller makes to its map don't affect
        // what the worker applies. A null map throws here, in the caller.
        final Map<String, String> copy = new HashMap<>(params);
        worker.post(new Runnable() {
            @Override
            public void run() {
                applyParams(copy);
            }
        });
    }

    public void pause() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                engine.pause();
            }
        });
    }

    public void resume() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                engine.resume();
            }
        });
    }

    public void stop() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                engine.stop();
            }
        });
    }

    /** Ends the engine, then the worker thread. */
    public void release() {
        worker.post(new Runnable() {
            @Override
            public void run() {
                engine.release();
                // The thread quits right after the engine is released. Runnables posted once the
                // looper has quit are not run.
                thread.quit();
            }
        });
    }
}
