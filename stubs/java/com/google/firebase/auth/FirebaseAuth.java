// Stand-in for Firebase Authentication (com.google.firebase:firebase-auth is not served): a plain
// sign-in that knows ONE local account on this device. The sign-in screen of the FirebaseUI
// stand-in (com.firebase.ui.auth.KickoffActivity) signs it in; the signed-in state and the
// account's uid are kept in the app's SharedPreferences, so getCurrentUser() returns the user until
// signOut(), and across app starts.
package com.google.firebase.auth;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class FirebaseAuth {

    private static final String PREFS = "local_firebase_auth";
    private static final String KEY_UID = "uid";
    private static final String KEY_SIGNED_IN = "signed_in";

    private static FirebaseAuth instance;

    private final SharedPreferences prefs;

    private FirebaseAuth(Context context) {
        prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static synchronized FirebaseAuth getInstance() {
        if (instance == null) {
            instance = new FirebaseAuth(applicationContext());
        }
        return instance;
    }

    /** The running application, which every Android process has. */
    @SuppressLint("PrivateApi")
    public static Context applicationContext() {
        try {
            Object app = Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
            if (app == null) {
                throw new IllegalStateException("no application in this process yet");
            }
            return ((Context) app).getApplicationContext();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException("cannot reach the application context", e);
        }
    }

    /** The signed-in local account, or null when nobody is signed in. */
    public synchronized FirebaseUser getCurrentUser() {
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null || !prefs.getBoolean(KEY_SIGNED_IN, false)) {
            return null;
        }
        return new FirebaseUser(this, uid);
    }

    public synchronized void signOut() {
        prefs.edit().putBoolean(KEY_SIGNED_IN, false).commit();
    }

    /** Signs the local account in, making it on first use. */
    public synchronized FirebaseUser signInLocalAccount() {
        String uid = prefs.getString(KEY_UID, null);
        if (uid == null) {
            uid = UUID.randomUUID().toString().replace("-", "");
        }
        prefs.edit().putString(KEY_UID, uid).putBoolean(KEY_SIGNED_IN, true).commit();
        return new FirebaseUser(this, uid);
    }

    /** Removes the account; the next sign-in makes a new one with a new uid. */
    synchronized void deleteAccount(String uid) {
        if (uid.equals(prefs.getString(KEY_UID, null))) {
            prefs.edit().remove(KEY_UID).remove(KEY_SIGNED_IN).commit();
        }
    }
}
