/*
 * Holds common request parameters: appId and cnId start null, and osType is a final constant 0.
 */
package com.app.base.libs.repo;

import androidx.annotation.NonNull;

public class RequestParameterBean {
    @NonNull
    public String appId = null;
    @NonNull
    public String cnId = null;
    /**
     * OS类型
     */
    @NonNull
    public final int osType = 0;

    @Override
    public String toString() {
        // cnId is not included in this output.
        return "RequestParameterBean(appId=" + appId + ", osType=" + osType + ")";
    }
}
