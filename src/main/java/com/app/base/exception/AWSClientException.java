/*
 * NetErrorException subtype whose only constructor passes an empty message.
 */
package com.app.base.exception;

public class AWSClientException extends NetErrorException {

    public AWSClientException() {
        super("");
    }
}
