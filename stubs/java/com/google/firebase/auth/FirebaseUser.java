// Stand-in for Firebase Authentication's FirebaseUser (firebase-auth is not served): the local
// account of the FirebaseAuth stand-in. It has a uid and no profile (no name, e-mail or photo).
package com.google.firebase.auth;

import android.net.Uri;

public class FirebaseUser {

    private final FirebaseAuth auth;
    private final String uid;

    FirebaseUser(FirebaseAuth auth, String uid) {
        this.auth = auth;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    /** The local account is a real (signed-in) account, never an anonymous one. */
    public boolean isAnonymous() {
        return false;
    }

    public String getDisplayName() {
        return null;
    }

    public String getEmail() {
        return null;
    }

    /** No photo: the empty Uri. */
    public Uri getPhotoUrl() {
        return Uri.EMPTY;
    }

    /** Deletes the account, which also signs it out. */
    public void delete() {
        auth.deleteAccount(uid);
    }
}
