/*
 * Holds one span of text to read aloud as a start and an end, each a line index plus an offset in
 * that line, tagged with an id.
 */
package com.milevia.bdtts;

import com.google.gson.Gson;

public class TTSPositionState {


    //朗读的起点
    public int startLineIdx=0;
    public int startLineOffset=0;
    //朗读的终点
    public int endLineIdx=0;
    public int endLineOffset=0;

    public String tagId;

    public void reset() {
        tagId = null;
        startLineIdx = endLineIdx = startLineOffset = endLineOffset = 0;
    }


    public boolean isEmpty(){
        return startLineIdx==endLineIdx&&startLineOffset==endLineOffset;
    }


    /**
     * Makes the old end the new start and clears the end to 0,0, so the caller must set a new end:
     * end (3,12) becomes start (3,12).
     */
    public void nextSection(){
        this.startLineIdx = endLineIdx;
        this.startLineOffset = endLineOffset;
        endLineIdx = 0;
        endLineOffset = 0;
    }


    @Override
    public String toString() {
        // Serializes every public field to JSON through Gson.
        return new Gson().toJson(this);
    }
}
