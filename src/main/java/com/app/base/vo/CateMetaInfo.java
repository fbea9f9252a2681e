/*
 * Serializable category entry with cover, id, name and sort order; the setters return this so
 * calls can chain.
 */
package com.app.base.vo;

import java.io.Serializable;

public class CateMetaInfo implements Serializable {

	private String cover;
	private int id;
	private String name;
	private String path;
	private int sortid;

	public String getCover() {
		return cover;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	// 路径由id生成，不使用path字段
	public String getPath() {
		// Example: id 7 gives "cate7_l1", and the default id 0 gives "cate0_l1".
		return "cate" + id + "_l1";
	}

	public int getSortid() {
		return sortid;
	}

	public CateMetaInfo setCover(String cover) {
		this.cover = cover;
		return this;
	}

	public CateMetaInfo setId(int id) {
		this.id = id;
		return this;
	}

	public CateMetaInfo setName(String name) {
		this.name = name;
		return this;
	}

	public CateMetaInfo setPath(String path) {
		this.path = path;
		return this;
	}

	public CateMetaInfo setSortid(int sortid) {
		this.sortid = sortid;
		return this;
	}
}
