/*
 * Mutable map of Baidu SpeechSynthesizer settings with a dirty flag: put sets it, reset clears it
 * but keeps every entry, and isModfiy reports whether anything changed.
 */
package org.obdanor.tts;

import com.baidu.tts.client.SpeechSynthesizer;

import java.util.HashMap;
import java.util.Map;

public class BDTTSParams{
	
	public final Map<String, String> config = new HashMap<String, String>();
	private boolean editFlag = false;

	public void put(String key, String value){
		this.editFlag = true;
		this.config.put(key, value);
	}

	public boolean isModfiy(){
		return this.editFlag;
	}

	public void reset(){
		this.editFlag = false;
	}
	
	/**
	 * 初始化参数,可以使用本方法生成一个默认的编辑
	 * @return BDTTSParams
	 */
	public static BDTTSParams newDefault() {
		// The defaults go through put, so a fresh default object already reports isModfiy as true.
		BDTTSParams dttsParams = new BDTTSParams();
		dttsParams.put(SpeechSynthesizer.PARAM_PITCH, "5");
		dttsParams.put(SpeechSynthesizer.PARAM_VOLUME, "9");
		dttsParams.put(SpeechSynthesizer.PARAM_SPEED, "5");
		dttsParams.put(SpeechSynthesizer.PARAM_SPEAKER, "0");
		return dttsParams;
	}
	
}
