/*
 * Request body sent to the Lambda calls: client identity fields plus one JSON string of
 * call-specific parameters. Each static builder fills the same fixed app version, the "googleplay"
 * channel, the app code from the build config, the current user ID and the device ID, then
 * serialises its own parameters into params. Setters return this so fields can be chained. A
 * JSONException while building params is printed and swallowed. In that case params stays null,
 * and the message is still returned.
 */
package com.aws.lamda.v1;

import androidx.annotation.NonNull;

import com.android.billingclient.api.Purchase;
import com.app.base.BmobUTDIDUtil;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.BuildConfig;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class LamdaReqMessage implements Serializable {

    /**
     * Each builder below overwrites this default with "googleplay".
     */
    String channel = "1.2.3";
    String appcode = null;
    String uid = null;
    String deviceToken = null;
    String app_ver = null;
    /**
     * Holds JSON text rather than an object, so the whole payload travels as one string. It stays
     * null if building it fails.
     */
    String params = null;

    public LamdaReqMessage() {

    }
    public String getChannel() {
        return channel;
    }

    public String getAppcode() {
        return appcode;
    }

    public String getUid() {
        return uid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public String getApp_ver() {
        return app_ver;
    }

    public String getParams() {
        return params;
    }

    public LamdaReqMessage setChannel(String channel) {
        this.channel = channel;
        return this;
    }

    public LamdaReqMessage setAppcode(String appcode) {
        this.appcode = appcode;
        return this;
    }

    public LamdaReqMessage setUid(String uid) {
        this.uid = uid;
        return this;
    }

    public LamdaReqMessage setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
        return this;
    }

    public LamdaReqMessage setApp_ver(String app_ver) {
        this.app_ver = app_ver;
        return this;
    }

    public LamdaReqMessage setParams(String params) {
        this.params = params;
        return this;
    }


    /**
     * Request for an exchange order, with the order ID sent under the key skuId; orderId "abc"
     * gives params {"skuId":"abc"}.
     */
    public static LamdaReqMessage buildExchangeVIPOrder(String orderId){
        LamdaReqMessage mesg = new LamdaReqMessage();
        mesg.setApp_ver("1.2.3");
        mesg.setChannel("googleplay");
        mesg.setAppcode(String.valueOf(BuildConfig.appcode));
        // Uid and device token are read when the message is built, not when it is sent.
        mesg.setUid(AccountSyncService.getCurrentUserID());
        mesg.setDeviceToken(BmobUTDIDUtil.DeviceID());

        // The try only guards JSON building; the identity fields set above are kept even if it
        // fails.
        try {
            JSONObject json = new JSONObject();
            json.put("skuId", orderId);/*params*/
            mesg.setParams(json.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        return mesg;
    }

    /**
     * Produces the same params as buildExchangeVIPOrder: the order ID under skuId.
     */
    public static LamdaReqMessage buildRewardDiamondsOrder(String orderId){
        LamdaReqMessage mesg = new LamdaReqMessage();
        mesg.setApp_ver("1.2.3");
        mesg.setChannel("googleplay");
        mesg.setAppcode(String.valueOf(BuildConfig.appcode));
        mesg.setUid(AccountSyncService.getCurrentUserID());
        mesg.setDeviceToken(BmobUTDIDUtil.DeviceID());

        try {
            JSONObject json = new JSONObject();
            json.put("skuId", orderId);/*params*/
            mesg.setParams(json.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        return mesg;
    }

    /**
     * Request for a store purchase. The purchase's own JSON fields are copied to the top level,
     * then signature and the untouched original JSON string are added beside them.
     */
    public static LamdaReqMessage buildPayOrder(@NonNull Purchase purchase){
        LamdaReqMessage mesg = new LamdaReqMessage();
        mesg.setApp_ver("1.2.3");
        mesg.setChannel("googleplay");
        mesg.setAppcode(String.valueOf(BuildConfig.appcode));
        mesg.setUid(AccountSyncService.getCurrentUserID());
        mesg.setDeviceToken(BmobUTDIDUtil.DeviceID());

        try {
            // Throws JSONException if the original JSON does not parse, in which case params stays
            // null.
            JSONObject json = new JSONObject(purchase.getOriginalJson());
            json.put("signature", purchase.getSignature());/*params*/
            // The original JSON is kept verbatim as a string, because re-serialising the parsed
            // object may change its text.
            json.put("originalJson", purchase.getOriginalJson());

            mesg.setParams(json.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        return mesg;
    }

    /**
     * Request to bind core data from fromUID to destUID. The uid field still carries the current
     * user, separately from both IDs.
     */
    public static LamdaReqMessage buildBindUserCoreData(@NonNull String fromUID, @NonNull String destUID){
        LamdaReqMessage mesg = new LamdaReqMessage();
        mesg.setApp_ver("1.2.3");
        mesg.setChannel("googleplay");
        mesg.setAppcode(String.valueOf(BuildConfig.appcode));
        mesg.setUid(AccountSyncService.getCurrentUserID());
        mesg.setDeviceToken(BmobUTDIDUtil.DeviceID());

        try {
            JSONObject json = new JSONObject();
            json.put("fromUID", fromUID);/*params*/
            json.put("destUID", destUID);/*params*/
            mesg.setParams(json.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        return mesg;
    }

    /**
     * Request with a diamond count.
     */
    public static LamdaReqMessage rewardDiamonds(int amount){
        LamdaReqMessage mesg = new LamdaReqMessage();
        mesg.setApp_ver("1.2.3");
        mesg.setChannel("googleplay");
        mesg.setAppcode(String.valueOf(BuildConfig.appcode));
        mesg.setUid(AccountSyncService.getCurrentUserID());
        mesg.setDeviceToken(BmobUTDIDUtil.DeviceID());

        try {
            JSONObject json = new JSONObject();
            // The int is stored as a JSON number, so 50 gives {"diamonds":50}; no range check is
            // made, so zero or negative values pass through unchanged.
            json.put("diamonds", amount);/*params*/
            mesg.setParams(json.toString());
        }catch (JSONException e){
            e.printStackTrace();
        }

        return mesg;
    }

}
