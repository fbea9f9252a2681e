/*
 * A single process-wide holder of client identity values (version, application name, cnid,
 * channel, uid). Instance() creates it under a lock and fills it through init with fixed values.
 * Each getter calls init again if its own field is empty (or -1 for the version code). That call
 * resets every field, including a version name set through setVersionName.
 */
package lib.common.utils;

import android.text.TextUtils;

public class ClientParams {

    private static ClientParams clientParams;

    private String uid = "5460334";
    private String mVersionName;
    private int mVersionCode = -1;
    private String mApplicationName;
    private String mCnid;
    private String mSvnCode;
    private String mUmengChannel;

    /**
     * Synchronized, so concurrent first calls create and initialize only one object.
     */
    public static final synchronized ClientParams Instance() {
        if (clientParams == null) {
            clientParams = new ClientParams();
            clientParams.init();
        }
        return clientParams;
    }

    /**
     * Any later init call, for example from getCnid when mCnid is empty, overwrites this value.
     */
    public ClientParams setVersionName(String versionName) {
        mVersionName = versionName;
        return this;
    }


    public void init() {
        mVersionName = "2.1.0";
        mVersionCode = 70;
        mApplicationName = "cxb";
        mCnid = "1062";
        mSvnCode = "8546";
        mUmengChannel = "FreeShu_damai7";
    }

    public String getCnid() {
        if (TextUtils.isEmpty(mCnid)) {
            init();

        }
        return mCnid;
    }

    public String getVersionName() {
        if (TextUtils.isEmpty(mVersionName)) {
            init();
        }
        return mVersionName;
    }

    public String getApplicationName() {
        if (TextUtils.isEmpty(mApplicationName)) {
            init();
        }
        return mApplicationName;
    }

    public String getUmengChannel() {
        if (TextUtils.isEmpty(mUmengChannel)) {
            init();
        }
        return mUmengChannel;
    }

    public int getVersionCode() {
        // -1 is the "not initialized" marker from the field initializer.
        if (mVersionCode == -1) {
            init();
        }
        return mVersionCode;
    }

    public String getUid() {
        return uid;
    }

    public String getPkgName(){
        return "com.mianfeia.book";
    }
}
