/*
 * Classifies the device's current connection into the NetState enum by asking ConnectivityManager
 * for the Wi-Fi and mobile network states. Wi-Fi takes precedence, and a connected mobile network
 * is split by subtype through is4GorWifi. Both methods are static and keep no state, so they can
 * be called at any time without setup.
 */
package com.milevia.xw.ui;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

/**
 * 网络状态util
 */
public class NetStateManager {
    /**
     * Values run 0 to 3, from no network through Wi-Fi and slower mobile to LTE.
     */
    public enum NetState{
        NetState_NoNet(0),
        NetState_WIFI(1),
        NetState_GPRS(2),
        NetState_4G(3);
        private final int mVal;
        private NetState(int val){
            mVal = val;
        }
    }


    public static NetState getNetWorkState(Context context) {
        // NoNet is the default and is returned early when the connectivity service is unavailable.
        NetState netState = NetState.NetState_NoNet;
        //1.得到系统的连接管理
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connectivityManager == null) {
            return netState;
        }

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
            // Wi-Fi wins over a mobile network that is connected at the same time.
            netState = NetState.NetState_WIFI;
        } else if (mobileState != null && NetworkInfo.State.CONNECTED == mobileState) {
            //移动网络连接
            boolean is4GOrWifi = is4GorWifi(connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getSubtype());
            // For example, subtype NETWORK_TYPE_LTE yields NetState_4G, while NETWORK_TYPE_UMTS
            // falls through to NetState_GPRS.
            if (is4GOrWifi) {
                //是4G
                netState = NetState.NetState_4G;
            } else {
                //非4G下 如2G、3G
                netState = NetState.NetState_GPRS;
            }
        } else {
            //无网络
            netState = NetState.NetState_NoNet;
        }
        return netState;
    }

    /**
     * 判断移动网络子类型是否为 4G（LTE）
     * @param subtypeName 网络子类型
     * @return 是 LTE 时返回 true
     */
    public static boolean is4GorWifi(int subtypeName) {
        // Only NETWORK_TYPE_LTE returns true; every other subtype, including unknown ones, returns
        // false. The argument is always a mobile subtype, so no Wi-Fi check happens here.
        switch (subtypeName) {
            case TelephonyManager.NETWORK_TYPE_LTE:
                return true;
            default:
                return false;
        }
    }
}
