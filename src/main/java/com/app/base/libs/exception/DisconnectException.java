/*
 * Checked exception with four constructors that hand an optional message and optional cause
 * directly to Exception.
 */
package com.app.base.libs.exception;

public class DisconnectException extends Exception
{
    public DisconnectException() {
        super();
    }

    public DisconnectException(String str) {
        super(str);
    }

    public DisconnectException(String str, Throwable throwable) {
        super(str, throwable);
    }
    public DisconnectException(Throwable throwable) {
        super(throwable);
    }
}
