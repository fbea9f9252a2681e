// Stand-in for FirebaseUI Auth's IdpResponse (the app used a customised fork of firebase-ui-auth,
// whose dependency firebase-auth is not served): the outcome of the sign-in screen, carried in its
// result Intent - the provider that signed in, or the error.
package com.firebase.ui.auth;

import android.content.Intent;

public class IdpResponse {

    private static final String EXTRA_PROVIDER = "com.firebase.ui.auth.provider_type";
    private static final String EXTRA_ERROR_CODE = "com.firebase.ui.auth.error_code";
    private static final String EXTRA_ERROR_MESSAGE = "com.firebase.ui.auth.error_message";

    private final String providerType;
    private final FirebaseUiException error;

    IdpResponse(String providerType, FirebaseUiException error) {
        this.providerType = providerType;
        this.error = error;
    }

    /** The response in a result Intent, or null when there is none (the user backed out). */
    public static IdpResponse fromResultIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_PROVIDER)) {
            return null;
        }
        FirebaseUiException error = null;
        if (data.hasExtra(EXTRA_ERROR_CODE)) {
            error = new FirebaseUiException(data.getIntExtra(EXTRA_ERROR_CODE, 0), data.getStringExtra(EXTRA_ERROR_MESSAGE));
        }
        return new IdpResponse(data.getStringExtra(EXTRA_PROVIDER), error);
    }

    public Intent toIntent() {
        Intent intent = new Intent().putExtra(EXTRA_PROVIDER, providerType);
        if (error != null) {
            intent.putExtra(EXTRA_ERROR_CODE, error.getErrorCode());
            intent.putExtra(EXTRA_ERROR_MESSAGE, error.getMessage());
        }
        return intent;
    }

    public String getProviderType() {
        return providerType;
    }

    /** The error when the sign-in failed, else null. */
    public FirebaseUiException getError() {
        return error;
    }
}
