// Stand-in for FirebaseUI Auth's error type (the app used a customised fork of
// com.firebaseui:firebase-ui-auth, whose dependency firebase-auth is not served).
package com.firebase.ui.auth;

public class FirebaseUiException extends Exception {

    private final int errorCode;

    public FirebaseUiException(int errorCode, String message) {
        super(message);
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
