// Stand-in for the Baidu TTS SDK's SpeechSynthesizer (vendor jar + native libraries, not served).
// It makes no sound: speak() queues the text, and a background timer "reads" it at a reading pace
// set by PARAM_SPEED (0-15, default 5), reporting onSynthesizeStart/Finish, onSpeechStart,
// onSpeechProgressChanged (characters read so far) and onSpeechFinish to the listener on that
// timer's thread. pause() holds the reading, resume() goes on, stop() drops the current and the
// queued texts without finishing them, release() ends the engine.
package com.baidu.tts.client;

import android.content.Context;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "speaker";
    public static final String PARAM_VOLUME = "volume";
    public static final String PARAM_SPEED = "speed";
    public static final String PARAM_PITCH = "pitch";
    public static final String PARAM_MIX_MODE = "mix_mode";
    public static final String PARAM_TTS_TEXT_MODEL_FILE = "tts_text_model_file";
    public static final String PARAM_TTS_SPEECH_MODEL_FILE = "tts_speech_model_file";
    public static final String MIX_MODE_DEFAULT = "DEFAULT";
    public static final String MIX_MODE_HIGH_SPEED_NETWORK = "HIGH_SPEED_NETWORK";

    /** Error codes of this stand-in. */
    public static final int ERROR_NOT_INITIALIZED = -1;
    public static final int ERROR_RELEASED = -2;

    private static final String TAG = "SpeechSynthesizer";
    private static final long TICK_MS = 100;
    private static final double BASE_CHARS_PER_SECOND = 4.5;

    private static SpeechSynthesizer instance;

    private static final class Utterance {
        final String id;
        final String text;
        double read;
        int reported = -1;

        Utterance(String id, String text) {
            this.id = id;
            this.text = text == null ? "" : text;
        }
    }

    private final Object lock = new Object();
    private final Map<String, String> params = new HashMap<>();
    private final Deque<Utterance> queue = new ArrayDeque<>();
    private Context context;
    private SpeechSynthesizerListener listener;
    private ScheduledExecutorService timer;
    private Utterance current;
    private boolean paused;
    private boolean released;
    private int nextId;

    private SpeechSynthesizer() {
    }

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        synchronized (lock) {
            this.listener = listener;
        }
    }

    /**
     * The app id and keys are only stored in the parameter map, and nothing reads them back;
     * unlike the Baidu SDK, no authentication happens, so wrong credentials never cause an error.
     */
    public int setAppId(String appId) {
        return setParam("app_id", appId);
    }

    public int setApiKey(String apiKey, String secretKey) {
        setParam("api_key", apiKey);
        return setParam("secret_key", secretKey);
    }

    public int setParam(String key, String value) {
        synchronized (lock) {
            params.put(key, value);
        }
        return 0;
    }

    /** Starts the engine's timer; speak() works from now on. */
    public int initTts(TtsMode mode) {
        synchronized (lock) {
            if (released) {
                return ERROR_RELEASED;
            }
            if (timer == null) {
                timer = Executors.newSingleThreadScheduledExecutor(r -> {
                    Thread t = new Thread(r, TAG);
                    t.setDaemon(true);
                    return t;
                });
                // This timer only paces a simulated reading of the queued text; unlike the Baidu
                // SDK, no audio is synthesized or played.
                timer.scheduleAtFixedRate(this::tick, TICK_MS, TICK_MS, TimeUnit.MILLISECONDS);
            }
            LoggerProxy.d(TAG, "initTts " + mode);
            // Initialisation succeeds every time the engine is not released, with no check of
            // mode, credentials or model files, unlike the Baidu SDK, which can fail here.
            return 0;
        }
    }

    public int speak(String text) {
        synchronized (lock) {
            return speak(text, String.valueOf(nextId++));
        }
    }

    public int speak(String text, String utteranceId) {
        SpeechSynthesizerListener l;
        SpeechError error;
        synchronized (lock) {
            if (timer != null && !released) {
                queue.add(new Utterance(utteranceId, text));
                return 0;
            }
            l = listener;
            error = released ? new SpeechError(ERROR_RELEASED, "engine released")
                    : new SpeechError(ERROR_NOT_INITIALIZED, "initTts not called");
        }
        if (l != null) {
            l.onError(utteranceId, error);
        }
        return error.code;
    }

    public int pause() {
        synchronized (lock) {
            paused = true;
        }
        return 0;
    }

    public int resume() {
        synchronized (lock) {
            paused = false;
        }
        return 0;
    }

    public int stop() {
        synchronized (lock) {
            queue.clear();
            current = null;
            paused = false;
        }
        return 0;
    }

    public int release() {
        synchronized (lock) {
            queue.clear();
            current = null;
            released = true;
            if (timer != null) {
                timer.shutdownNow();
                timer = null;
            }
        }
        synchronized (SpeechSynthesizer.class) {
            if (instance == this) {
                instance = null;
            }
        }
        return 0;
    }

    private double charsPerSecond() {
        int speed = 5;
        String value = params.get(PARAM_SPEED);
        if (value != null) {
            try {
                speed = Math.max(0, Math.min(15, Integer.parseInt(value.trim())));
            } catch (NumberFormatException ignored) {
                // keeps the default speed
            }
        }
        return BASE_CHARS_PER_SECOND * (0.5 + speed / 10.0);
    }

    /** One step of reading, on the timer thread. Listener calls are made outside the lock. */
    private void tick() {
        SpeechSynthesizerListener l;
        Utterance started = null;
        Utterance progressed = null;
        int progress = 0;
        Utterance finished = null;
        synchronized (lock) {
            l = listener;
            if (paused || released) {
                return;
            }
            if (current == null) {
                current = queue.poll();
                if (current == null) {
                    return;
                }
                started = current;
            } else {
                current.read += charsPerSecond() * TICK_MS / 1000.0;
            }
            progress = (int) Math.min(current.text.length(), Math.floor(current.read));
            if (progress != current.reported) {
                current.reported = progress;
                progressed = current;
            }
            if (progress >= current.text.length()) {
                finished = current;
                current = null;
            }
        }
        if (l == null) {
            return;
        }
        if (started != null) {
            // Synthesis start and finish are reported back to back with no audio data between
            // them, because this stub produces no sound data.
            l.onSynthesizeStart(started.id);
            l.onSynthesizeFinish(started.id);
            l.onSpeechStart(started.id);
        }
        if (progressed != null) {
            l.onSpeechProgressChanged(progressed.id, progress);
        }
        if (finished != null) {
            l.onSpeechFinish(finished.id);
        }
    }
}
