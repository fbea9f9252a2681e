package org.obdanor.tts;

/**
 * Receives TTSUtil events, delivered on the main thread by its handler: the same events as
 * com.milevia.bdtts.TTSCallback, which TTSUtil's base delivers.
 */
public interface TTSCallback extends com.milevia.bdtts.TTSCallback {
}
