// Stand-in for the Baidu TTS SDK's LoggerProxy (vendor jar, not served): switches the engine's
// logcat output on or off.
package com.baidu.tts.chainofresponsibility.logger;

import android.util.Log;

public class LoggerProxy {

    private static volatile boolean printable;

    public static void printable(boolean enabled) {
        printable = enabled;
    }

    public static void d(String tag, String message) {
        if (printable) {
            Log.d(tag, message);
        }
    }
}
