/*
 * Sets Firebase Analytics user properties for the current app. setUserProperty forwards any
 * name/value pair, while setUserVIPStatus sets the Firebase user ID and one up_paystatus value
 * chosen from the account's payment state.
 */
package com.milevia.um;

import androidx.annotation.Nullable;

import com.aws.dao.UserCoreData;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.milevia.ui.XApp;

/**
 *用户的一些属性记录
 */
public class UMProperty{

    /**
     * Property key written by every branch of setUserVIPStatus, so each call overwrites the
     * previous pay status.
     */
    private static final String up_paystatus = "up_paystatus";

    public static void setUserProperty(String name, String value){
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(XApp.getInstance());
        firebaseAnalytics.setUserProperty(name, value);
    }

    /**
     * Checks run in priority order: super VIP, then VIP, then remove-ad, then no payment. A user
     * who is both VIP and remove-ad is recorded as "vip". A null user returns early and leaves the
     * earlier ID and property unchanged.
     */
    public static void setUserVIPStatus(@Nullable UserCoreData user){
        if(user == null) {
            return;
        }
        if(user.isSuperVIP()) {
            FirebaseAnalytics.getInstance(XApp.getInstance()).setUserId(user.getUserID());
            FirebaseAnalytics.getInstance(XApp.getInstance())
                    .setUserProperty(up_paystatus, "suppervip");
        }else if(user.checkVIP()){
            FirebaseAnalytics.getInstance(XApp.getInstance()).setUserId(user.getUserID());
            FirebaseAnalytics.getInstance(XApp.getInstance())
                    .setUserProperty(up_paystatus, "vip");
        }else if(user.isRemoveAd()){
            FirebaseAnalytics.getInstance(XApp.getInstance()).setUserId(user.getUserID());
            FirebaseAnalytics.getInstance(XApp.getInstance())
                    .setUserProperty(up_paystatus, "removeAd");
        }else{
            // Even non-paying users get their user ID set, so every non-null user is identified to
            // Firebase.
            FirebaseAnalytics.getInstance(XApp.getInstance()).setUserId(user.getUserID());
            FirebaseAnalytics.getInstance(XApp.getInstance())
                    .setUserProperty(up_paystatus, "nopay");
        }
    }
}
