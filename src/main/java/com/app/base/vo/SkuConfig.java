/*
 * Purchase option configuration with two SkuItem lists and a version. A new instance starts with
 * empty lists and a version taken from TimeUtil.getTimeInSeconds() at construction.
 */
package com.app.base.vo;

import com.app.base.utils.TimeUtil;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class SkuConfig implements Serializable {

	private long ver;

	List<SkuItem> diamondSkuList;
	List<SkuItem> skuList;

	public SkuConfig() {
		ver = TimeUtil.getTimeInSeconds();
		diamondSkuList = new ArrayList<>();
		skuList = new ArrayList<>();
	}

	/**
	 * Returns the first diamond entry, or null when the list is empty. The list must not be null,
	 * since isEmpty is called on it directly.
	 */
	public SkuItem getDefaultDiamondSku() {
		if (diamondSkuList.isEmpty() == false) {
			return diamondSkuList.get(0);
		}
		return null;
	}

	public List<SkuItem> getDiamondSkuList() {
		return diamondSkuList;
	}

	public List<SkuItem> getSkuList() {
		return skuList;
	}

	public long getVer() {
		return ver;
	}

	public SkuConfig setDiamondSkuList(List<SkuItem> diamondSkuList) {
		this.diamondSkuList = diamondSkuList;
		return this;
	}

	public SkuConfig setSkuList(List<SkuItem> skuList) {
		this.skuList = skuList;
		return this;
	}

	public SkuConfig setVer(long ver) {
		this.ver = ver;
		return this;
	}
}
