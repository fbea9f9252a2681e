/*
 * Turns engine playback callbacks into Handler messages using TTSMsg codes: speech start, progress
 * in arg1, finish, and errors. An error carries its code in arg1 and its description in obj, or 0
 * and an empty string when the error is null.
 */
package org.obdanor.tts;

import android.os.Handler;
import android.os.Message;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.milevia.bdtts.TTSMsg;

/**
 * 将播放相关的合成回调转发给 UI handler
 */

public class UiMessageListener implements SpeechSynthesizerListener {

    private static final String TAG = "UiMessageListener";

    /**
     * Every forwarded message goes here; it is set once in the constructor.
     */
    private Handler mainHandler;

    public UiMessageListener(Handler mainHandler) {
        this.mainHandler = mainHandler;
    }

    /**
     * The synthesis-side callbacks do nothing, so only playback events reach the handler.
     */
    @Override
    public void onSynthesizeStart(String utteranceId) {
    }

    @Override
    public void onSynthesizeDataArrived(String utteranceId, byte[] audioData, int progress) {
    }

    @Override
    public void onSynthesizeFinish(String utteranceId) {
    }

    @Override
    public void onSpeechStart(String utteranceId) {
        // Each event takes a pooled Message, which Android recycles after the handler has
        // processed it.
        Message message = Message.obtain();
        message.what = TTSMsg.TTS_START_SPEAK;
        mainHandler.sendMessage(message);
    }

    @Override
    public void onSpeechProgressChanged(String utteranceId, int progress) {
        Message message = Message.obtain();
        message.what = TTSMsg.TTS_SPEAKING_PROGRESS;
        message.arg1 = progress;
        mainHandler.sendMessage(message);
    }

    @Override
    public void onSpeechFinish(String utteranceId) {
        Message message = Message.obtain(null, TTSMsg.TTS_END_SPEAK);
        mainHandler.sendMessage(message);
    }

    @Override
    public void onError(String utteranceId, SpeechError error) {
        Message message = Message.obtain();
        message.what = TTSMsg.TTS_SPEAKING_ERROR;
        message.arg1 = error == null ? 0 : error.code;
        message.obj = error == null ? "" : error.description;
        mainHandler.sendMessage(message);
    }

}
