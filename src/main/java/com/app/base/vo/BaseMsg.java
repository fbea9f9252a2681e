/*
 * Serializable base for response messages carrying a data id, a version and error fields; the
 * setters return this so calls can chain.
 */
package com.app.base.vo;

import java.io.Serializable;

public class BaseMsg implements Serializable {

	protected String id;//对应的数据id
	protected long ver;
	protected int code;//错误码
	protected String msg;//错误返回

	public String getId() {
		return id;
	}

	public long getVer() {
		return ver;
	}

	public BaseMsg setId(String id) {
		this.id = id;
		return this;
	}

	public BaseMsg setVer(long ver) {
		this.ver = ver;
		return this;
	}
}
