/*
 * Sorts a throwable into a login prompt, a server-unreachable toast or a network-error toast,
 * tested in that order; anything else, and null, is left to the caller.
 */
package com.milevia;

import android.content.Context;
import android.text.TextUtils;

import com.amazonaws.AmazonClientException;
import com.amazonaws.AmazonServiceException;
import com.app.base.PApp;
import com.app.base.exception.NetErrorException;
import com.app.base.exception.NetErrorUnhostException;
import com.app.base.js.UriHelper;
import com.app.base.libs.exception.AuthorizeException;
import com.milevia.firebase.AuthUiActivity;
import com.milevia.reader.R;
import com.milevia.xw.ui.util.ToastUtil;

import java.net.SocketTimeoutException;
import java.net.UnknownHostException;

/**
 * The shared answer to a failed backend call (Lambda, DynamoDB, HTTP). Returns true when the error
 * was recognised and the user was already told; false leaves the message to the caller.
 */
public class CommonExceptionHandler {

    public static boolean handle(Throwable e) {
        if (e == null) {
            return false;
        }
        Context context = PApp.getApp();
        // This test comes first because AmazonServiceException extends AmazonClientException;
        // placed later, a 401 or 403 from AWS would be shown as a timeout instead of opening the
        // sign-in screen.
        if (e instanceof AuthorizeException || isAuthFailure(e)) {
            ToastUtil.showToast("请先登录");
            UriHelper.startActivitySafty(context, AuthUiActivity.createIntent(context));
            return true;
        }
        if (e instanceof UnknownHostException || e instanceof NetErrorUnhostException) {
            ToastUtil.showToast(context.getResources().getString(R.string.txt_server_no_use));
            return true;
        }
        if (e instanceof NetErrorException || e instanceof SocketTimeoutException || e instanceof AmazonClientException) {
            // Only a NetErrorException supplies its own text; for the other types, and for a
            // NetErrorException with an empty message, the generic timeout string is shown, so an
            // AWS error with status 500 ends here.
            String msg = e instanceof NetErrorException ? e.getMessage() : null;
            ToastUtil.showToast(TextUtils.isEmpty(msg) ? context.getResources().getString(R.string.ss_hint_neterror_timeout) : msg);
            return true;
        }
        return false;
    }

    /* the AWS service refused the caller's credentials */
    private static boolean isAuthFailure(Throwable e) {
        if (!(e instanceof AmazonServiceException)) {
            return false;
        }
        int status = ((AmazonServiceException) e).getStatusCode();
        return status == 401 || status == 403;
    }
}
