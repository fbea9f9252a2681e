// Stand-in for the Baidu TTS SDK's TtsMode (vendor jar, not served): which engine is asked for.
package com.baidu.tts.client;

public enum TtsMode {
    MIX,
    ONLINE,
    OFFLINE
}
