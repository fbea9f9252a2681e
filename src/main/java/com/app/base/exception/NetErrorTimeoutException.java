/*
 * NetErrorException whose message comes from the ss_hint_neterror_timeout string resource, read
 * through XApp's resources when constructed.
 */
package com.app.base.exception;

import com.milevia.reader.R;
import com.milevia.ui.XApp;

/**
 * 连接目标服务器超时
 */
public class NetErrorTimeoutException extends NetErrorException {

    public NetErrorTimeoutException() {
        super(XApp.getInstance().getResources().getString(R.string.ss_hint_neterror_timeout));
    }
}
