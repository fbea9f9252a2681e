/*
 * Header names under which RequestInterceptor sends the device ID and the token.
 */
package com.app.base.libs;

public class Config {
    public static final String LM_HEADER_DEVIECE_INFO = "lmdevice";
    public static final String LM_HEADER_TOKEN = "lmtoken";//lmtoken

}
