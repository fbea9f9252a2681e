/*
 * NetErrorException whose message is the ss_hint_neterror_404 string resource, looked up through
 * XApp's resources when constructed.
 */
package com.app.base.exception;

import com.milevia.reader.R;
import com.milevia.ui.XApp;

/**
 * 服务器资源不存在
 */
public class NetErrorResourceNotFoundException extends NetErrorException{

    public NetErrorResourceNotFoundException() {
        super(XApp.getInstance().getResources().getString(R.string.ss_hint_neterror_404));
    }
}
