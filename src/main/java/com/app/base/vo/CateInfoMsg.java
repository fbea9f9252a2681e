/*
 * Category message holding three lists of CateMetaInfo plus the inherited id and version, with
 * chainable setters.
 */
package com.app.base.vo;

import java.util.ArrayList;
import java.util.List;

public class CateInfoMsg extends BaseMsg {

	private List<CateMetaInfo> boy = new ArrayList<>();
	private List<CateMetaInfo> girl = new ArrayList<>();
	private List<CateMetaInfo> bl = new ArrayList<>();

	/**
	 * Only boy and girl are checked, so bl may be null and still pass; all three start as empty
	 * lists.
	 */
	public boolean check() {
		return boy != null && girl != null;
	}

	public List<CateMetaInfo> getBl() {
		return bl;
	}

	public List<CateMetaInfo> getBoy() {
		return boy;
	}

	public List<CateMetaInfo> getGirl() {
		return girl;
	}

	public CateInfoMsg setBl(List<CateMetaInfo> bl) {
		this.bl = bl;
		return this;
	}

	public CateInfoMsg setBoy(List<CateMetaInfo> boy) {
		this.boy = boy;
		return this;
	}

	public CateInfoMsg setGirl(List<CateMetaInfo> girl) {
		this.girl = girl;
		return this;
	}
}
