/*
 * Checked exception with no message or fields, identified only by its type.
 */
package com.app.base.exception;

public class DiskNotEnoughException extends Exception {

	public DiskNotEnoughException(){
		super();
	}
}
