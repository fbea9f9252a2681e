/*
 * Receives a speech engine's playback, setup and voice-role events, with a code and message on
 * each failure.
 */
package com.milevia.bdtts;

public interface TTSCallback {

    void onPlayStart();
    void onPlayEnd();
    void onPlayError(int code,String msg);
    void onPlayProgress(int progress);

    void onTTSReleased();
    void initOk();
    void initFailed(int code,String msg);
    void changeRoleOk();
    void changeRoleFailed(int code,String msg);
}
