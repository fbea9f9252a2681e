/*
 * An entry screen for links. It shows a placeholder layout, makes sure the main activity is
 * launched, classifies the incoming URI by scheme, hands it to UriHelper.openUri and then finishes
 * at once. The http and https scheme resources map to "http" and the app scheme maps to "dlink";
 * anything else, including a missing URI, stays "fb".
 */
package com.app.base;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import androidx.annotation.Nullable;

import com.app.base.js.UriHelper;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

public class XCBActivity extends BaseActivity{
    @Override
    protected void onCreate(@Nullable final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Obtains the FirebaseAnalytics instance with the application context; the returned object
        // is not kept.
        FirebaseAnalytics.getInstance(this.getApplicationContext());
        setContentView(R.layout.act_dump_layout);
        parseIntent(getIntent());
    }
    private void parseIntent(Intent intent){
        // Starts MainActivity's shelf screen only when the main activity has not been launched
        // yet, and does so before the link target opens.
        if(!XApp.getInstance().isMainActivityLaunched()){
            startActivity(MainActivity.InstanceForShelf(this));
        }
        Uri uri = intent.getData();
        // A null URI or scheme becomes an empty string so the equals checks below never see null.
        String scheme = uri == null || uri.getScheme() == null ? "" : uri.getScheme();
        String type = "fb";
        if(scheme.equals(XApp.getInstance().getResources().getString(R.string.http_scheme))
                ||scheme.equals(XApp.getInstance().getResources().getString(R.string.https_scheme))){
            type = "http";
        }else if(scheme.equals(XApp.getInstance().getResources().getString(R.string.app_scheme))){
            type = "dlink";
        }
        // A null URI is not opened, but the activity still finishes.
        if(uri!=null){
            UriHelper.openUri(this,uri,type);
        }
        finish();
    }
}
