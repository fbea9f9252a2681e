/*
 * Base for a speech engine wrapper. init stores the context and callback, creates a Handler on the
 * main looper that turns TTSMsg codes into TTSCallback calls, and then runs the onInit hook. The
 * playback and setting methods here do nothing or return fixed defaults (speed and pitch 5, role
 * 0, not in modify mode), leaving the real work to subclasses that post messages to mainHandler.
 * destroy detaches the callback, so messages still queued produce no calls.
 */
package com.milevia.bdtts;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class TTSUtil {


    protected TTSCallback callback;//TTS回调

    private volatile boolean isTTSOpening = false;

    private String speakContent = null;

    /**
     * Null until init runs, so anything posting to it must wait for init.
     */
    protected Handler mainHandler;
    protected Context context;


    public TTSUtil() {
    }

    public void init(Context context, TTSCallback callback) {
        this.context = context;
        this.callback = callback;
        mainHandler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // read the field each time so that destroy() stops further callbacks
                TTSCallback callback = TTSUtil.this.callback;
                // A message whose what matches none of these cases produces no call.
                switch (msg.what) {
                    case TTSMsg.INIT_SUCCESS:
                        if (callback != null) callback.initOk();
                        break;

                    case TTSMsg.INIT_FAILED:

                        // arg1 carries the error code, and obj must be a String or null or the
                        // cast throws.
                        if (callback != null) callback.initFailed(msg.arg1, (String) msg.obj);
                        break;


                    case TTSMsg.TTS_START_SPEAK:
                        if (callback != null) callback.onPlayStart();
                        break;

                    case TTSMsg.TTS_SPEAKING_PROGRESS:
                        if (callback != null) callback.onPlayProgress(msg.arg1);
                        break;

                    case TTSMsg.TTS_END_SPEAK:
                        if (callback != null) callback.onPlayEnd();
                        break;
                    case TTSMsg.TTS_SPEAKING_ERROR:
                        if (callback != null) callback.onPlayError(msg.arg1, (String) msg.obj);
                        break;

                }
            }
        };
        // Runs after mainHandler exists, so a subclass hook can already post messages.
        onInit();
    }


    protected void onInit() {

    }


    public void resume() {

    }

    public void doSpeak(String content) {

    }

    public void doRespeak(){

    }

    public void pause() {

    }

    public void stop() {

    }

    /**
     * 当前引擎是否为修改编辑模式
     */
    public boolean isModifiyMode() {
        return false;
    }

    public void save() {

    }


    /**
     * 重新改变角色
     */
    public void setRole(int roleId) {


    }


    /**
     * 设置音量
     */
    public void setSpeakVolume(int speakVolume) {


    }

    public int getSpeed() {
        return 5;
    }

    public void setSpeakSpeed(int speed) {

    }

    public int getPich() {
        return 5;
    }

    public void setSpeakPICH(int speakPICH) {

    }

    /**
     * 获得朗读音色,默认为0
     */
    public int getRoleID() {
        return 0;
    }

    public void destroy() {

        // Only the callback is cleared; the handler stays and keeps receiving messages, which it
        // then drops.
        callback=null;
    }
}
