package com.milevia.ppdata;

import com.milevia.firebase.AccountSyncService;

public class PayUtil {

    /**
     * Offline download is a VIP privilege: a book counts as paid while the current user's VIP
     * (or super VIP) is in force. There is no per-book purchase.
     */
    public final static boolean isPayed(String bookId){
        return AccountSyncService.isVIP();
    }
}
