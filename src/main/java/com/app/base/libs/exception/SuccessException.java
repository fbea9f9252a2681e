/*
 * Checked exception whose four constructors pass the message, the cause, or both straight to
 * Exception.
 */
package com.app.base.libs.exception;

public class SuccessException extends Exception
{
    public SuccessException() {
        super();
    }

    public SuccessException(String str) {
        super(str);
    }

    public SuccessException(String str, Throwable throwable) {
        super(str, throwable);
    }
    public SuccessException(Throwable throwable) {
        super(throwable);
    }
}
