package org.obdanor.tts;

/**
 * Receives TTSUtil events, delivered on the main thread by its handler.
 */
public interface  TTSCallback {
    void initOk();
    void initFailed(int code, String errDesc);
    void onPlayStart();
    void onPlayProgress(int pos);
    void onPlayEnd();
    void onPlayError(int code,String errDesc);
    void onTTSReleased();
    void changeRoleOk();
    void changeRoleFailed(int code, String errDesc);
}
