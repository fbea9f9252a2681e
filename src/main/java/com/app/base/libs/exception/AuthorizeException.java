/*
 * Checked exception whose four constructors pass the message, the cause, or both straight to
 * Exception.
 */
package com.app.base.libs.exception;

public class AuthorizeException  extends Exception
{
    public AuthorizeException() {
        super();
    }

    public AuthorizeException(String str) {
        super(str);
    }

    public AuthorizeException(String str, Throwable throwable) {
        super(str, throwable);
    }
    public AuthorizeException(Throwable throwable) {
        super(throwable);
    }
}
