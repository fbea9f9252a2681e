// Stand-in for FirebaseUI Auth's sign-in screen (firebase-auth is not served): it signs in the one
// local account of the FirebaseAuth stand-in with the first provider offered, and returns
// RESULT_OK with the IdpResponse. Needs <activity android:name="com.firebase.ui.auth.KickoffActivity"
// android:exported="false" android:theme="@android:style/Theme.Translucent.NoTitleBar"/> in the manifest.
package com.firebase.ui.auth;

import android.app.Activity;
import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

public class KickoffActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] providers = getIntent().getStringArrayExtra(AuthUI.EXTRA_PROVIDERS);
        String provider = providers != null && providers.length > 0 ? providers[0] : AuthUI.EMAIL_PROVIDER;
        FirebaseAuth.getInstance().signInLocalAccount();
        setResult(RESULT_OK, new IdpResponse(provider, null).toIntent());
        finish();
    }
}
