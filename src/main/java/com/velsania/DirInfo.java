/*
 * Serializable holder for a chapter list together with a stampid and an S3ParserInfo, with
 * chainable setters. isLoaded reports true once the list holds at least one chapter. getData
 * returns the stored list itself.
 */
package com.velsania;

import com.aws.dao.S3ParserInfo;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import lib.common.bean.Chapter;

public class DirInfo implements Serializable{

	private String stampid;
	private S3ParserInfo parser_info = null;
	private List<Chapter> data = new ArrayList<Chapter>();

	public String getStampid() {
		return stampid;
	}

	public DirInfo setStampid(String stampid) {
		this.stampid = stampid;
		return this;
	}

	public S3ParserInfo getParser_info() {
		return parser_info;
	}


    public DirInfo setParser_info(S3ParserInfo parser_info) {
        this.parser_info = parser_info;
        return this;
    }

    public List<Chapter> getData() {
		return data;
	}

	public DirInfo setData(List<Chapter> data) {
		this.data = data;
		return this;
	}

	public boolean isLoaded(){
		return !this.data.isEmpty();
	}

}
