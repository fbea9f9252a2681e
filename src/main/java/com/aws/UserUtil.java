/*
 * Starts the AWS mobile client for a singleton and reacts to the result. Instance() builds the
 * single object under double-checked locking, registers it on the default EventBus and begins
 * initialization; a later MSG_AWS_INIT_INITED message starts it again. The callback posts a
 * success or failure message and logs an analytics event. When the user state is non-null it also
 * marks the object inited, touches S3Helper and refreshes the VV config on the app executor.
 * destroy() unregisters and drops the singleton, so the next Instance() call starts over.
 */
package com.aws;

import com.amazonaws.mobile.client.AWSMobileClient;
import com.amazonaws.mobile.client.Callback;
import com.amazonaws.mobile.client.UserStateDetails;
import com.aws.s3.S3Helper;
import com.fenrivex.reader.XApp;
import com.umeng.analytics.MobclickAgent;

import braletro.app.VVConfig;
import braletro.app.data.VVDataLoader;

import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserUtil {
    private static volatile UserUtil instance;

    private UserUtil() {
    }

    private boolean isInited = false;
    public boolean isInited() {
        return isInited;
    }

    /**
     * The volatile field plus the second null check inside the lock keep two threads from each
     * creating and registering an instance.
     */
    public static UserUtil Instance() {
        if (instance == null) {
            synchronized (UserUtil.class) {
                if (instance == null) {
                    instance = new UserUtil();
                    instance.init();
                }
            }
        }
        return instance;
    }

    /**
     * Unregisters before clearing, so the old object stops receiving messages; the next Instance()
     * registers a new one.
     */
    public void destroy() {
        EventBus.getDefault().unregister(this);
        synchronized (UserUtil.class) {
            instance = null;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBus(XMessage msg) {
        switch (msg.what) {
            case MessageManager.MSG_AWS_INIT_INITED:
                doInitAWS();
                break;
        }
    }

    private void init() {
        EventBus.getDefault().register(this);
        doInitAWS();
    }

    private void doInitAWS() {
        AWSMobileClient.getInstance().initialize(XApp.getInstance(),
                // Callback handler for initialize API
                new Callback<UserStateDetails>() {
                    @Override
                    public void onResult(UserStateDetails userStateDetails) {
                        // Success is posted and logged even when userStateDetails is null; only
                        // the inited flag and the follow-up work depend on the null check.
                        EventBus.getDefault().post(XMessage.obtain(MessageManager.MSG_AWS_INIT_OK));
                        MobclickAgent.onEvent(XApp.getInstance(), "aws_init_ok");
                        if (userStateDetails != null) {
                            isInited = true;
                            S3Helper.Instance();
                            XApp.getInstance().getExecutor().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        // Runs on the app executor in three steps: update the
                                        // config, check pages, then read the cached config and set
                                        // it on the app. Any exception is printed and setVvConfig
                                        // is skipped.
                                        VVDataLoader.checkAndUpdateVVConfig();
                                        VVDataLoader.checkVVPageUpdate();
                                        VVConfig vvConfig = VVDataLoader.loadVVConfigFromCache();
                                        XApp.getInstance().setVvConfig(vvConfig);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                        }
                    }

                    @Override
                    public void onError(Exception e) {
                        e.printStackTrace();
                        isInited = false;
                        EventBus.getDefault().post(XMessage.obtain(MessageManager.MSG_AWS_INIT_FAILED));
                        MobclickAgent.onEvent(XApp.getInstance(), "aws_init_error");
                    }
                }
        );
    }

    /**
     * Returns "testa" for every caller; FeedBackDao builds its hash key from it.
     */
    public static String getUID() {
        return "testa";
    }

}
