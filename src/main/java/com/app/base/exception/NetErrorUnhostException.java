/*
 * NetErrorException whose message is the txt_server_no_use string resource, looked up through XApp
 * when constructed.
 */
package com.app.base.exception;

import com.milevia.reader.R;
import com.milevia.ui.XApp;

/**
 * 网络地址无法连接
 */
public class NetErrorUnhostException extends NetErrorException{

    public NetErrorUnhostException() {
        super(XApp.getInstance().getResources().getString(R.string.txt_server_no_use));
    }
}
