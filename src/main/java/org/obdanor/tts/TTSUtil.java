/*
 * Drives Baidu speech synthesis for the shared TTS base. onInit builds a NonBlockSyntherizer whose
 * listener forwards playback events to mainHandler, and doSpeak and doRespeak feed it text after
 * ContentUtils.t2s. Voice settings (volume, pitch, speed, speaker) are staged in ttsParams, which
 * is loaded from AppSettings. They are pushed to the engine only on the next doSpeak or doRespeak,
 * and only while ttsParams reports isModfiy; save writes them back. The last text given to doSpeak
 * is kept so doRespeak can stop playback and replay it with new settings.
 */
package org.obdanor.tts;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.baidu.tts.chainofresponsibility.logger.LoggerProxy;
import com.baidu.tts.client.SpeechSynthesizer;
import com.baidu.tts.client.TtsMode;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import com.app.base.utils.ContentUtils;
import com.milevia.xw.ui.util.AppSettings;

/**
 * The Baidu engine behind com.milevia.bdtts.TTSUtil; init must run before pause, resume, doSpeak or doRespeak, which use
 * synthesizer without a null check.
 */
public class TTSUtil extends com.milevia.bdtts.TTSUtil {
    // 合成引擎类，进行语音合成的调度
    protected NonBlockSyntherizer synthesizer;

    protected String appId = "YOUR_APP_ID";
    protected String apiKey = "YOUR_API_KEY";
    protected String secretKey = "YOUR_SECRET_KEY";

    // TtsMode.MIX 离在线融合，在线优先
    protected final TtsMode ttsMode = TtsMode.MIX;

    // 离线发音选择
    protected String voiceType = "M";

    /**
     * Builds the engine once the base init has made mainHandler, so the engine's messages (1, 2 and
     * 7 to 10, the TTSMsg codes) reach the base's TTSCallback.
     */
    @Override
    protected void onInit() {
        initEngine();
    }

    protected void initEngine() {
        // 日志打印在logcat中
        LoggerProxy.printable(true);

        // 合成回调以消息形式发送到 mainHandler
        UiMessageListener listener = new UiMessageListener(mainHandler);

        // Init params come from buildInitParams, so stored voice settings and the offline model
        // paths apply from the first utterance.
        InitConfig initConfig = new InitConfig(appId, apiKey, secretKey, ttsMode, buildInitParams(), listener);

        // The check's result only reaches the log as a warning, and creating the synthesizer below
        // does not depend on it.
        AutoCheck.getInstance(context).check(initConfig, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == AutoCheck.MSG_CHECK_DONE) {
                    AutoCheck autoCheck = (AutoCheck) msg.obj;
                    synchronized (autoCheck) {
                        String message = autoCheck.obtainDebugMessage();
                        Log.w("AutoCheckMessage", message);
                    }
                }
            }
        });
        // Running init again releases the old engine first; a failed release is only printed, and
        // a new engine is still built.
        if (synthesizer != null) {//停止工作
            try {
                synthesizer.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
            synthesizer = null;
            synthesizer = new NonBlockSyntherizer(context, initConfig, mainHandler);
        } else {
            synthesizer = new NonBlockSyntherizer(context, initConfig, mainHandler);
        }
    }

    // 创建离线资源
    protected OfflineResource createOfflineResource(String voiceType) {
        // Stays null when the resource cannot be loaded, and buildInitParams then leaves out the
        // offline model paths.
        OfflineResource offlineResource = null;
        try {
            offlineResource = new OfflineResource(context, voiceType);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return offlineResource;
    }

    public void pause() {
        synthesizer.pause();
    }

    public void resume() {
        synthesizer.resume();
    }

    /**
     * Holds the last text passed to doSpeak, before t2s conversion, for doRespeak to replay; it is
     * null until doSpeak is first called.
     */
    private String speakContent = null;

    public void doSpeak(String content) {
        speakContent = content;
        // Staged settings reach the engine only when ttsParams reports a change, and they are
        // applied before the text is queued, so this utterance already uses them.
        if (ttsParams.isModfiy()) {
            synthesizer.setParams(ttsParams.config);
            ttsParams.reset();
        }
        synthesizer.speak(ContentUtils.t2s(content));
    }

    public void doRespeak() {
        if (ttsParams.isModfiy()) {
            synthesizer.setParams(ttsParams.config);
            ttsParams.reset();
        }
        // Playback stops before the replay; stop itself skips a null engine, and any exception is
        // printed so the replay still runs.
        try {
            stop();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Nothing is spoken if doSpeak was never called.
        if (speakContent != null) {
            synthesizer.speak(ContentUtils.t2s(speakContent));
        }
    }

    /**
     * The setters only stage string values in ttsParams; for example, setSpeakVolume(9) stores
     * "9", which the engine receives on the next doSpeak or doRespeak.
     */
    public void setSpeakVolume(int volume) {
        ttsParams.put(SpeechSynthesizer.PARAM_VOLUME, volume + "");
    }

    public void setSpeakPICH(int pich) {
        ttsParams.put(SpeechSynthesizer.PARAM_PITCH, pich + "");
    }


    public void setSpeakSpeed(int speed1) {
        ttsParams.put(SpeechSynthesizer.PARAM_SPEED, speed1 + "");
    }
    /**
     * Reads the staged pitch; a missing or non-numeric value falls back to 5, and getSpeed below
     * does the same.
     */
    public int getPich(){
        String v= ttsParams.config.get(SpeechSynthesizer.PARAM_PITCH);
        if(v!=null){
            try{
                return Integer.parseInt(v);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 5;
    }
    public int getSpeed(){
        String v= ttsParams.config.get(SpeechSynthesizer.PARAM_SPEED);
        if(v!=null){
            try{
                return Integer.parseInt(v);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 5;
    }
    /**
     * A missing or unparsable speaker falls back to 0 rather than 5.
     */
    public int getRoleID(){
        String v= ttsParams.config.get(SpeechSynthesizer.PARAM_SPEAKER);
        if(v!=null){
            try{
                return Integer.parseInt(v);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
        return 0;
    }
    public void setRole(int roleID) {
        ttsParams.put(SpeechSynthesizer.PARAM_SPEAKER, roleID + "");
    }


    public void stop() {
        if(synthesizer!=null){
            synthesizer.stop();
        }
    }

    /**
     * Clears the engine and the callback, so calls that use synthesizer need init to run again
     * first.
     */
    public void destroy() {
        if (synthesizer != null) {
            synthesizer.release();
        }
        synthesizer=null;
        callback = null;
    }

    protected Map<String, String> buildInitParams() {
        Map<String, String> params = new HashMap<String, String>();
        // Starts from a copy of every stored setting, so the engine begins with the saved voice
        // values.
        params.putAll(ttsParams.config);

        // Mix mode is put after the copy, so it overrides any stored value for that key.
        params.put(SpeechSynthesizer.PARAM_MIX_MODE, SpeechSynthesizer.MIX_MODE_HIGH_SPEED_NETWORK);
        OfflineResource offlineResource = createOfflineResource(voiceType);
        if (offlineResource != null) {
            // 文本模型文件路径 (离线引擎使用)
            params.put(SpeechSynthesizer.PARAM_TTS_TEXT_MODEL_FILE, offlineResource.getTextFilename());
            // 声学模型文件路径 (离线引擎使用)
            params.put(SpeechSynthesizer.PARAM_TTS_SPEECH_MODEL_FILE, offlineResource.getModelFilename());
        }
        return params;
    }

    public void save(){
        AppSettings.getInstance().saveTTSConfig(ttsParams);
    }

    /**
     * Loaded from AppSettings when each instance is constructed; save persists the same object.
     */
    BDTTSParams ttsParams =AppSettings.getInstance().loadTTSConfig();


    /**
     * Returns false when ttsParams is null; otherwise it returns whether changes are still waiting
     * to be pushed.
     */
    public boolean isModifiyMode(){
        return ttsParams!=null&&ttsParams.isModfiy();
    }
}
