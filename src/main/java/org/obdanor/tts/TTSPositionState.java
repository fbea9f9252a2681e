/*
 * Holds a text range as start and end positions (a line index plus an offset in that line) and a
 * tag id, and prints it as JSON through Gson.
 */
package org.obdanor.tts;

import com.google.gson.Gson;

public class TTSPositionState {
    public int startLineIdx;
    public int startLineOffset;
    public int endLineIdx;
    public int endLineOffset;
    public String tagId;

    /**
     * Only the positions are compared, not tagId, so a state after reset counts as empty.
     */
    public boolean isEmpty() {
        return startLineIdx == endLineIdx
                && startLineOffset == endLineOffset;
    }

    public void reset() {
        startLineIdx = startLineOffset = endLineIdx = endLineOffset = 0;
        tagId = null;
    }

    public void nextSection() {
        startLineIdx = endLineIdx;
        startLineOffset = endLineOffset;
        endLineIdx = endLineOffset = 0;
    }

    @Override
    public String toString() {
        Gson gson=new Gson();
        return gson.toJson(this);
    }
}
