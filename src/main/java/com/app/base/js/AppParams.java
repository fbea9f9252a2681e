/*
 * Serializable, mutable bundle of app and device values (channel, user id, device id, version
 * codes and API numbers) that JSCore turns into JSON with Gson for page script. Setters return
 * this so a chain such as setUid(...).setVerCode(...) fills an instance in one expression.
 */
package com.app.base.js;

import java.io.Serializable;

public final class AppParams implements Serializable {
    private String channel;
    private String uid;
    /**
     * plat is fixed at 0; Gson reads fields directly and includes final ones, so the JSON always
     * carries plat 0.
     */
    private final int plat = 0;

    /**
     * Returns the literal 0 rather than reading the field; both are 0, so the result is the same.
     */
    public final int getPlat() {
        return 0;
    }

    private String deviceId;
    private int verCode;
    private String verName;
    private int appcode;
    private int apicode;

    /**
     * uriapi and feedapi are plain ints that stay 0 until their setters are called.
     */
    private int uriapi;
    private int feedapi;

    public int getApicode() {
        return apicode;
    }

    public int getAppcode() {
        return appcode;
    }

    public String getChannel() {
        return channel;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public int getFeedapi() {
        return feedapi;
    }

    public String getUid() {
        return uid;
    }

    public int getUriapi() {
        return uriapi;
    }

    public int getVerCode() {
        return verCode;
    }

    public String getVerName() {
        return verName;
    }

    public AppParams setApicode(int apicode) {
        this.apicode = apicode;
        return this;
    }

    public AppParams setAppcode(int appcode) {
        this.appcode = appcode;
        return this;
    }

    public AppParams setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public AppParams setDeviceId(String deviceId) {
        this.deviceId = deviceId;
        return this;
    }

    public AppParams setFeedapi(int feedapi) {
        this.feedapi = feedapi;
        return this;
    }

    public AppParams setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public AppParams setUriapi(int uriapi) {
        this.uriapi = uriapi;
        return this;
    }

    public AppParams setVerCode(int verCode) {
        this.verCode = verCode;
        return this;
    }

    public AppParams setVerName(String verName) {
        this.verName = verName;
        return this;
    }
}
