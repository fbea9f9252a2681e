/*
 * Wraps Message.obtain with no target Handler, returning a pooled Message carrying only the what
 * code.
 */
package com.app.base;

import android.os.Message;

public class XMessage{
    public static Message obtain(int what){
        return Message.obtain(null,what);
    }
}
