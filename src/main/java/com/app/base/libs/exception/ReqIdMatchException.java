/*
 * Checked exception with four constructors that hand an optional message and optional cause
 * directly to Exception.
 */
package com.app.base.libs.exception;

public class ReqIdMatchException extends Exception
{
    public ReqIdMatchException() {
        super();
    }

    public ReqIdMatchException(String str) {
        super(str);
    }

    public ReqIdMatchException(String str, Throwable throwable) {
        super(str, throwable);
    }
    public ReqIdMatchException(Throwable throwable) {
        super(throwable);
    }
}
