/*
 * Serializable purchase option with prices, text, sort order, type, a top flag and a free-form
 * extra map. Equality and hashing use only type and id, so items that differ in price or title
 * still compare equal.
 */
package com.app.base.vo;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class SkuItem implements Serializable {

	private int originalPrice;
	private int price;
	private String brief;
	private String id;
	private int sort;
	private String title;
	private int type;
	private boolean topFlag;
	private Map<String, Object> extralData;

	public SkuItem() {
		// Starting with an empty map keeps getExtralData non-null unless setExtralData(null) is
		// called.
		extralData = new HashMap<>();
		type = 0;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == this) {
			return true;
		}
		if (!(obj instanceof SkuItem)) {
			return false;
		}

		// Types are compared first; the ids then match when both are null or when equals holds, so
		// two type 0 items with null ids are equal.
		boolean flag = true;
		SkuItem tmp = (SkuItem) obj;
		if (getType() != tmp.getType()) {
			return false;
		}
		if (getId() != null) {
			flag = getId().equals(tmp.getId());
		} else if (tmp.getId() != null) {
			flag = false;
		}

		return flag;
	}

	public String getBrief() {
		return brief;
	}

	public Map<String, Object> getExtralData() {
		return extralData;
	}

	public String getId() {
		return id;
	}

	public int getOriginalPrice() {
		return originalPrice;
	}

	public int getPrice() {
		return price;
	}

	public int getSort() {
		return sort;
	}

	public String getTitle() {
		return title;
	}

	public int getType() {
		return type;
	}

	@Override
	public int hashCode() {
		// Built from the same two fields as equals, so equal items hash alike; for example, type 2
		// with a null id hashes to 62.
		return (31 * getType() + (getId() != null ? getId().hashCode() : 0));
	}

	public boolean isTopFlag() {
		return topFlag;
	}

	public SkuItem setBrief(String brief) {
		this.brief = brief;
		return this;
	}

	public SkuItem setExtralData(Map<String, Object> extralData) {
		this.extralData = extralData;
		return this;
	}

	public SkuItem setId(String id) {
		this.id = id;
		return this;
	}

	public SkuItem setOriginalPrice(int originalPrice) {
		this.originalPrice = originalPrice;
		return this;
	}

	public SkuItem setPrice(int price) {
		this.price = price;
		return this;
	}

	public SkuItem setSort(int sort) {
		this.sort = sort;
		return this;
	}

	public SkuItem setTitle(String title) {
		this.title = title;
		return this;
	}

	public SkuItem setTopFlag(boolean topFlag) {
		this.topFlag = topFlag;
		return this;
	}

	public SkuItem setType(int type) {
		this.type = type;
		return this;
	}
}
