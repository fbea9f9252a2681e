/*
 * Checked exception recording an int type code in a package-visible field, with no message.
 */
package com.app.base.exception;

public class FormatUnsupportedException extends Exception{

	int type;

	public FormatUnsupportedException(int type_){
		type=type_;
	}
}
