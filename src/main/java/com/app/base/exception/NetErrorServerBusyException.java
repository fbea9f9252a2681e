/*
 * NetErrorException whose message is the ss_hint_neterror_timeout string resource, resolved
 * through XApp at construction.
 */
package com.app.base.exception;

import com.milevia.reader.R;
import com.milevia.ui.XApp;

public class NetErrorServerBusyException extends NetErrorException{
    public NetErrorServerBusyException() {
        super(XApp.getInstance().getResources().getString(R.string.ss_hint_neterror_timeout));
    }
}
