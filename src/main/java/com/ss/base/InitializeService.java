package com.ss.base;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

import com.umeng.commonsdk.UMConfigure;

/**
 * Start-up work that need not hold up Application.onCreate, done on the service's own thread:
 * the Umeng SDK is set up with the app key and channel from the manifest's meta-data
 * (UMENG_APPKEY, UMENG_CHANNEL).
 */
public class InitializeService extends IntentService {
    private static final String ACTION_INIT = "com.ss.base.action.INIT";

    public InitializeService() {
        super("InitializeService");
    }

    public static void start(Context context) {
        Intent intent = new Intent(context, InitializeService.class);
        intent.setAction(ACTION_INIT);
        context.startService(intent);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        if (intent != null && ACTION_INIT.equals(intent.getAction())) {
            UMConfigure.init(getApplicationContext(), UMConfigure.DEVICE_TYPE_PHONE, null);
        }
    }
}
