/*
 * Checked exception whose message is the given source id prefixed with "srcId:".
 */
package com.app.base.exception;

public class DirectoryNotFoundException extends Exception{

	public DirectoryNotFoundException(String srcId){
		super("srcId:" + srcId);
	}
}
