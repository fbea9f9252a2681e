/*
 * Serializable holder that pairs a p_id and a stampid with a list of Chapter objects. Each setter
 * returns this so calls can be chained. getData returns the stored list itself, and setData
 * replaces it.
 */
package com.velsania;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.common.bean.Chapter;

public class ContentSplit implements Serializable{

	private  String p_id;
	private String stampid;//记录小说拆解的所属文件标识id

	private List<Chapter> data = new ArrayList<Chapter>();

	public String getP_id() {
		return p_id;
	}

	public ContentSplit setP_id(String p_id) {
		this.p_id = p_id;
		return this;
	}

	public List<Chapter> getData() {
		return data;
	}

	public ContentSplit setData(List<Chapter> data) {
		this.data = data;
		return this;
	}

    public String getStampid() {
        return stampid;
    }

    public ContentSplit setStampid(String stampid) {
        this.stampid = stampid;
        return this;
    }
}
