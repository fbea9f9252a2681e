/*
 * Returns the same fixed token string on each call, without reading the context.
 */
package com.app.base.libs;

import android.content.Context;

public class TokenManager {

    public static String getToken(Context context){
        return "YOUR_API_TOKEN";
    }
}
