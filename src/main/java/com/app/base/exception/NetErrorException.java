/*
 * Base checked exception whose given text becomes getMessage(); each subclass shown here supplies
 * its own.
 */
package com.app.base.exception;

/**
 * 网络错误异常
 */
public class NetErrorException extends Exception{
    public NetErrorException(String content) {
        super(content);
    }
}
