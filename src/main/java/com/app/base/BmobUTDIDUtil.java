package com.app.base;

import com.app.base.rx2.CommonSettings;

import java.util.UUID;

/**
 * One id per install: a random UUID made on first use and kept in the app preferences. It is the
 * anonymous user id, the device token and the device header of every request.
 */
public class BmobUTDIDUtil {
    private static final String KEY_DEVICE_ID = "utd_device_id";
    private static String sDeviceId;

    public static synchronized String DeviceID() {
        if (sDeviceId == null) {
            String id = CommonSettings.getInstance().readStr(KEY_DEVICE_ID, null);
            if (id == null || id.isEmpty()) {
                id = UUID.randomUUID().toString().replace("-", "");
                CommonSettings.getInstance().saveStr(KEY_DEVICE_ID, id);
            }
            sDeviceId = id;
        }
        return sDeviceId;
    }
}
