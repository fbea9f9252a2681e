/*
 * Implements the thread pool library's task callback with empty bodies, so task start, completion
 * and errors go unreported.
 */
package com.ss.base.util;

import cn.ycbjie.ycthreadpoollib.callback.ThreadCallback;

public class LogCallback implements ThreadCallback {

    private final String TAG = "LogCallback";

    @Override
    public void onStart(String task) {

    }

    @Override
    public void onCompleted(String task) {

    }

    @Override
    public void onError(String error, Throwable e) {

    }
}
