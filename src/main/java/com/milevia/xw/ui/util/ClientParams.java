/*
 * Holds fixed client identifiers (version name and code, application name, channel ids and uid) in
 * a lazily created singleton whose values come from init().
 */
package com.milevia.xw.ui.util;

import android.text.TextUtils;

public class ClientParams {

    private static ClientParams clientParams;
    private String mCnid;
    private String mSvnCode;
    private String mVersionName;
    private int mVersionCode = -1;
    private String mApplicationName;
    private String uid = "5460334";
    private String mUmengChannel;

    /**
     * Being synchronized on the class ensures that creation and the first init() happen once, even
     * when several threads make the first call at the same time.
     */
    public static final synchronized ClientParams Instance() {
        if (clientParams == null) {
            clientParams = new ClientParams();
            clientParams.init();
        }
        return clientParams;
    }

    public String getApplicationName() {
        // Each getter re-runs init() when its field is empty, and init() reassigns every field it
        // sets. For example, setVersionName("") followed by getVersionName() restores "2.1.0".
        if (TextUtils.isEmpty(mApplicationName)) {
            init();
        }
        return mApplicationName;
    }

    public String getCnid() {
        if (TextUtils.isEmpty(mCnid)) {
            init();
        }
        return mCnid;
    }

    public String getUid() {
        // uid comes only from its field initializer; init() does not touch it.
        return uid;
    }

    public String getUmengChannel() {
        if (TextUtils.isEmpty(mUmengChannel)) {
            init();
        }
        return mUmengChannel;
    }

    public int getVersionCode() {
        // -1 is the unset marker, which init() replaces with 70.
        if (mVersionCode == -1) {
            init();
        }
        return mVersionCode;
    }

    public String getVersionName() {
        if (TextUtils.isEmpty(mVersionName)) {
            init();
        }
        return mVersionName;
    }

    /**
     * Writes only constant values, so repeated calls from the getters leave the same state.
     */
    public void init() {
        mVersionName = "2.1.0";
        mVersionCode = 70;

        mApplicationName = "cxb";

        mCnid = "1062";
        mSvnCode = "8546";
        mUmengChannel = "FreeShu_damai7";
    }

    public ClientParams setVersionName(String mVersionName) {
        this.mVersionName = mVersionName;
        return this;
    }


    /**
     * 获取软件包名
     */
    public String getPkgName() {
        return "com.mianfeia.book";
    }
}
