/*
 * Integer codes for the what field of Handler messages, naming setup, voice-role change and
 * playback events.
 */
package com.milevia.bdtts;

public class TTSMsg {
    //初始化成功
    public static final int INIT_SUCCESS = 1;
    //初始化失败
    public static final int INIT_FAILED = 2;
    //录音角色切换成功
    public static final int CHANGE_ROLE_SUCCESS = 3;
    //录音角色切换失败
    public static final int CHANGE_ROLE_FAILED = 4;
    /**
     * TTSUtil's handler maps these four playback codes onto the play callbacks.
     */
    public static final int TTS_START_SPEAK = 7;
    public static final int TTS_SPEAKING_PROGRESS = 8;
    public static final int TTS_END_SPEAK = 9;
    public static final int TTS_SPEAKING_ERROR = 10;
}
