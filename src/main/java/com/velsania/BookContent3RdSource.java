/*
 * Holds one third-party chapter source: the page URL, an XPath rule selecting the text, and a
 * regex with its replacement.
 */
package com.velsania;

import java.io.Serializable;

import lib.common.bean.Chapter;

/**
 * 第三方解析数据结构
 */
public class BookContent3RdSource implements Serializable{
	public String WebName; // 所属网站
	public String RegRule; // xpath
	public String Url;
	public String Replacement; // 正则
	public String ReplaceValue; // 正则替换
	
	/**
	 * Returns a fresh Chapter; none of these fields are copied into it.
	 */
	public Chapter toChatper () {
		return new Chapter();
	}
}
