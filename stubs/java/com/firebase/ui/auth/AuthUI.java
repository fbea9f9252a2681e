// Stand-in for FirebaseUI Auth's AuthUI as the app's customised fork used it (LoginMode,
// getLoginMode, getSelectedProviders are not in the served firebase-ui-auth, whose dependency
// firebase-auth is not served either). The sign-in Intent starts KickoffActivity, which signs in
// the one local account of the FirebaseAuth stand-in with the e-mail/password provider.
package com.firebase.ui.auth;

import android.content.Intent;

import com.google.firebase.auth.FirebaseAuth;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class AuthUI {

    public static final String EMAIL_PROVIDER = "password";
    public static final String GOOGLE_PROVIDER = "google.com";
    public static final String FACEBOOK_PROVIDER = "facebook.com";
    public static final String PHONE_VERIFICATION_PROVIDER = "phone";

    static final String EXTRA_PROVIDERS = "com.firebase.ui.auth.providers";

    /** How a user signed in; the app stores the ordinal. mode_device is the device's own user. */
    public enum LoginMode {
        mode_device,
        mode_email,
        mode_google,
        mode_facebook,
        mode_phone;

        public static LoginMode valueOf(int ordinal) {
            LoginMode[] modes = values();
            if (ordinal < 0 || ordinal >= modes.length) {
                throw new IllegalArgumentException("No LoginMode with ordinal " + ordinal);
            }
            return modes[ordinal];
        }
    }

    /** One sign-in provider offered on the sign-in screen. */
    public static final class IdpConfig {
        private final String providerId;

        public IdpConfig(String providerId) {
            this.providerId = providerId;
        }

        public String getProviderId() {
            return providerId;
        }
    }

    private static final AuthUI INSTANCE = new AuthUI();

    private AuthUI() {
    }

    public static AuthUI getInstance() {
        return INSTANCE;
    }

    /** The providers the app offers: the local account signs in with e-mail/password. */
    public static List<IdpConfig> getSelectedProviders() {
        return Collections.singletonList(new IdpConfig(EMAIL_PROVIDER));
    }

    /** The login mode for a provider id; unknown or missing ids are mode_device. */
    public static LoginMode getLoginMode(String providerType) {
        if (EMAIL_PROVIDER.equals(providerType)) {
            return LoginMode.mode_email;
        }
        if (GOOGLE_PROVIDER.equals(providerType)) {
            return LoginMode.mode_google;
        }
        if (FACEBOOK_PROVIDER.equals(providerType)) {
            return LoginMode.mode_facebook;
        }
        if (PHONE_VERIFICATION_PROVIDER.equals(providerType)) {
            return LoginMode.mode_phone;
        }
        return LoginMode.mode_device;
    }

    public SignInIntentBuilder createSignInIntentBuilder() {
        return new SignInIntentBuilder();
    }

    /** Builds the Intent of the sign-in screen. */
    public static final class SignInIntentBuilder {
        private final List<IdpConfig> providers = new ArrayList<>();
        private boolean credentialSaving;
        private boolean hintSelector;

        public SignInIntentBuilder setAvailableProviders(List<IdpConfig> providers) {
            this.providers.clear();
            this.providers.addAll(providers);
            return this;
        }

        public SignInIntentBuilder setIsSmartLockEnabled(boolean credentials, boolean hints) {
            this.credentialSaving = credentials;
            this.hintSelector = hints;
            return this;
        }

        public Intent build() {
            List<IdpConfig> offered = providers.isEmpty() ? getSelectedProviders() : providers;
            String[] ids = new String[offered.size()];
            for (int i = 0; i < ids.length; i++) {
                ids[i] = offered.get(i).getProviderId();
            }
            return new Intent(FirebaseAuth.applicationContext(), KickoffActivity.class)
                    .putExtra(EXTRA_PROVIDERS, ids)
                    .putExtra("com.firebase.ui.auth.smart_lock_credentials", credentialSaving)
                    .putExtra("com.firebase.ui.auth.smart_lock_hints", hintSelector);
        }
    }
}
