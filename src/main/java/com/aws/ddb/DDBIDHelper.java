/*
 * Builds a default user ID by prefixing the device ID with "3_".
 */
package com.aws.ddb;

import com.app.base.BmobUTDIDUtil;

public class DDBIDHelper {

    public static String defaultDeviceUserID(){
        return "3_"+ BmobUTDIDUtil.DeviceID();
    }
}
