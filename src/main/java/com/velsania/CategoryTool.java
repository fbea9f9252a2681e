/*
 * category() returns null for every book type and category id.
 */
package com.velsania;

public class CategoryTool {
	
	public static String category(int booktype ,String catId){
	    return null;
	}
}
