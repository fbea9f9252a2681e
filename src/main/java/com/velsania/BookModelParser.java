/*
 * Holds parser settings for a book source: a source type, base URL, div key and a list of
 * replacement keys. The list is filled either from the constructor's list or by load(), which
 * parses the replacekeys JSON array of strings and appends it.
 */
package com.velsania;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class BookModelParser implements Serializable{
	
	public int online = 1;
	public int srcType;
	public String baseUrl;
	public String divkey;
	public String replacekeys;
	public List<String> replaceKey = new ArrayList<String>();
	public BookModelParser(){
		
	}
	
	public BookModelParser(int srcType,String baseUrl,String divkey,List<String> t){
		this.srcType = srcType;
		this.baseUrl = baseUrl;
		this.divkey = divkey;
		replaceKey.addAll(t);
	}
	
	public void load(){
		
		Type type = new TypeToken<ArrayList<String>>(){}.getType();  
        Gson gson = new Gson();  
        try {
        	// A null replacekeys makes fromJson return null, so addAll throws and the catch only
        	// logs it. Each call appends again, so two calls list every key twice.
        	List<String> keys = gson.fromJson(replacekeys, type);
        	replaceKey.addAll(keys);
		} catch (Exception e) {
			e.printStackTrace();
		} 
	
	}
}
