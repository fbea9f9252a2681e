/*
 * Checked exception with four constructors that hand an optional message and optional cause
 * directly to Exception.
 */
package com.app.base.libs.exception;

public class CallCanceledException extends Exception
{
    public CallCanceledException() {
        super();
    }

    public CallCanceledException(String str) {
        super(str);
    }

    public CallCanceledException(String str, Throwable throwable) {
        super(str, throwable);
    }
    public CallCanceledException(Throwable throwable) {
        super(throwable);
    }
}
