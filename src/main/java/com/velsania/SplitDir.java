/*
 * Serializable holder that groups several ContentSplit entries under one stampid. Its setters
 * return this for chaining.
 */
package com.velsania;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SplitDir implements Serializable{

    private String stampid;//记录小说拆解的所属文件标识id

    /**
     * The list starts empty, so getData returns a list rather than null until setData replaces it.
     */
    private List<ContentSplit> data = new ArrayList<ContentSplit>();

    public String getStampid() {
        return stampid;
    }

    public SplitDir setStampid(String stampid) {
        this.stampid = stampid;
        return this;
    }

    public List<ContentSplit> getData() {
        return data;
    }

    public SplitDir setData(List<ContentSplit> data) {
        this.data = data;
        return this;
    }
}
