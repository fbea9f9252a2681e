/*
 * Listens for connectivity-change broadcasts, reads the Wi-Fi and mobile connection states from
 * ConnectivityManager and posts one android.os.Message to the default EventBus with code 513, 514
 * or 515 depending on the result. The branching mirrors NetStateManager.getNetWorkState and reuses
 * its is4GorWifi subtype check.
 */
package com.milevia.xw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Message;

import org.greenrobot.eventbus.EventBus;

/**
 * 网络状态监听器
 */
public class NetStateBroadcastReceiver extends BroadcastReceiver {
    public static String NET_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Any other action, or an intent with no action, is ignored and no event is posted.
        if (action == null || !action.equals(NET_CHANGE_ACTION)) {
            return;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        // Each state stays null when no NetworkInfo exists for that type, which the checks below
        // treat as not connected.
        NetworkInfo.State wifiState = null;
        NetworkInfo networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if (networkInfo != null) {
            //获取 Wi-Fi 网络连接状态
            wifiState = networkInfo.getState();
        }
        NetworkInfo.State mobileState = null;
        networkInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (networkInfo != null) {
            //获取 移动网络 连接状态
            mobileState = networkInfo.getState();
        }

        //有 Wifi 连接
        if (wifiState != null && NetworkInfo.State.CONNECTED == wifiState) {
            // Wi-Fi is tested first, so when both networks are CONNECTED only code 513 is posted.
            EventBus.getDefault().post(Message.obtain(null, 513));
        } else if (mobileState != null && NetworkInfo.State.CONNECTED == mobileState) {
            //移动网络连接
            boolean is4GOrWifi = NetStateManager.is4GorWifi(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtype());
            // A connected LTE subtype shares code 513 with Wi-Fi; any other connected mobile
            // subtype gets 514.
            if (is4GOrWifi) {
                //是4G，与 Wifi 发送相同的消息
                EventBus.getDefault().post(Message.obtain(null, 513));
            } else {
                //非4G下 如2G、3G
                EventBus.getDefault().post(Message.obtain(null, 514));
            }
        } else {
            //无网络
            EventBus.getDefault().post(Message.obtain(null, 515));
        }
    }
}
