/*
 * Checked exception recording an int source type, read back through getSrcType; no message is set.
 */
package com.app.base.exception;

/**
 * 下书网站方面出现异常
 */
public class WebSiteServeErrorException extends Exception{

    private int srcType;

    public WebSiteServeErrorException(int srcType_){
        srcType=srcType_;
    }

    public int getSrcType(){
        return srcType;
    }
}
