/*
 * Runs the app's sign-in screen, which has no content of its own beyond a loading overlay. On
 * create it checks whether both the Firebase user and the stored app user are real, non-visitor
 * accounts. If they are, it resumes with the saved login mode; if not, it clears the local login
 * and launches the FirebaseUI sign-in flow under RC_SIGN_IN. onActivityResult passes that result
 * to handleSignInResponse, which finishes on failure or continues to startSignedInActivity. There
 * the server account is looked up and the user is either registered (followed by a shelf-sync
 * dialog) or logged in with shelf transfer.
 */
package com.milevia.firebase;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.BaseActivity;
import com.app.base.XMessage;
import com.app.base.content.ShelfDataHelper;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.LogUtil;
import com.aws.dao.AppUserDao;
import com.aws.ddb.DDBIDHelper;
import com.aws.ddb.DDBUtil;
import com.firebase.ui.auth.AuthUI;
import com.firebase.ui.auth.IdpResponse;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.milevia.db.NovelReadRecord;
import com.milevia.reader.R;
import com.milevia.reader.widget.LoadingLayout;
import com.milevia.ui.XApp;
import com.milevia.um.UMEvt;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

public class AuthUiActivity extends BaseActivity {
    /**
     * Request code used to recognise the sign-in result in onActivityResult; other request codes
     * are ignored there.
     */
    private static final int RC_SIGN_IN = 100;

    @BindView(R.id.root)
    View mRootView;

    // resumes a saved non-visitor login silently, otherwise starts the sign-in flow.
    private void checkLoginState() {
        RxUtil.<AuthUI.LoginMode>IO2Main(new ObservableOnSubscribe<AuthUI.LoginMode>() {
            // Only written and read inside subscribe; it is not visible outside this anonymous
            // class.
            AuthUI.LoginMode loginMode;

            @Override
            public void subscribe(ObservableEmitter<AuthUI.LoginMode> emitter) throws Exception {
                FirebaseUser fuser = FirebaseAuth.getInstance().getCurrentUser();
                AppUserDao apu = AccountSyncService.getCurrentUser();
                // Any missing or visitor-type account on either side counts as "no usable login".
                // The local login is cleared before mode_device is emitted, so the sign-in flow
                // starts from an empty state.
                if (fuser == null || fuser.isAnonymous() || apu == null || apu.isVisitor()) {
                    AccountSyncService.doLoginOut();
                    emitter.onNext(AuthUI.LoginMode.mode_device);
                } else {
                    // valueOf throws if the stored mode string matches no enum constant, or if it
                    // is null. That exception reaches onError, which also falls back to the
                    // sign-in flow.
                    loginMode = AuthUI.LoginMode.valueOf(apu.getLoginMode());
                    emitter.onNext(loginMode);
                }
            }
        }).subscribe(new EmptyObserver<AuthUI.LoginMode>() {
            @Override
            public void onSubscribe(Disposable d) {
                loadingLayout.setMessage("操作中，请耐心等待...");
                loadingLayout.setVisibility(View.VISIBLE);
            }

            @Override
            public void onError(Throwable e) {
                // A failure here does not close the screen; the user is sent to interactive
                // sign-in instead.
                loadingLayout.setVisibility(View.GONE);
                UMEvt.logEvent("evt_user_login_start");
                startActivityForResult(buildSignInIntent(null), RC_SIGN_IN);
            }

            @Override
            public void onNext(AuthUI.LoginMode mode) {
                loadingLayout.setVisibility(View.GONE);
                // mode_device is the only value meaning "sign in interactively"; every other mode
                // is treated as a saved login to resume.
                if (mode != AuthUI.LoginMode.mode_device) {
                    UMEvt.logEvent("evt_user_login_slient");
                    startSignedInActivity(mode);
                } else {
                    UMEvt.logEvent("evt_user_login_start");
                    startActivityForResult(buildSignInIntent(null), RC_SIGN_IN);
                }
            }
        });
    }

    @NonNull
    public static Intent createIntent(@NonNull Context context) {
        // NEW_TASK lets callers start this from a non-activity context. CLEAR_TOP removes
        // activities above an existing instance so only one sign-in screen is on top.
        return new Intent(context, AuthUiActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    }

    private void handleSignInResponse(int resultCode, @Nullable Intent data) {
        IdpResponse response = IdpResponse.fromResultIntent(data);

        // Successfully signed in
        if (resultCode == Activity.RESULT_OK) {
            // On RESULT_OK the response is used without a null check, so a successful result must
            // carry a FirebaseUI response.
            AuthUI.LoginMode loginMode = AuthUI.getLoginMode(response.getProviderType());
            Map<String, Object> params = new HashMap<>();
            params.put("method", loginMode.name());
            UMEvt.logEvent("login", params);
            startSignedInActivity(loginMode);
        } else {
            // Sign in failed
            if (response == null) {
                // User pressed back button
                LogUtil.e("登录取消");
                UMEvt.logEvent("evt_user_login_cancel");
                finish();
                return;
            }
            AuthUI.LoginMode loginMode = AuthUI.getLoginMode(response.getProviderType());
            // Error code 1 is handled as a network failure: a toast, an analytics event with the
            // login method, then finish.
            if (response.getError().getErrorCode() == 1) {
                ToastUtil.showToast(R.string.comm_net_error);
                Map<String, Object> params = new HashMap<>();
                params.put("method", loginMode.name());
                UMEvt.logEvent("evt_user_login_neterror", params);
                finish();
                return;
            }

            // Code 5 clears both sessions before closing. An anonymous Firebase user is deleted,
            // any other user is signed out, and the local login is cleared as well.
            if (response.getError().getErrorCode() == 5) {
                ToastUtil.showToast("请退出App后，重新登录");
                FirebaseUser current = FirebaseAuth.getInstance().getCurrentUser();
                if (current != null) {
                    if (current.isAnonymous()) {
                        current.delete();
                    } else {
                        FirebaseAuth.getInstance().signOut();
                    }
                }
                Map<String, Object> params = new HashMap<>();
                params.put("method", loginMode.name());
                UMEvt.logEvent("evt_user_login_conflict", params);
                AccountSyncService.doLoginOut();
                finish();
                return;
            }

            // Code 12 is reported as a disabled account.
            if (response.getError().getErrorCode() == 12) {
                ToastUtil.showToast("帐户被禁用,请邮件我们为您处理!");
                Map<String, Object> params = new HashMap<>();
                params.put("method", loginMode.name());
                UMEvt.logEvent("evt_user_login_disabled", params);
                finish();
                return;
            }

            // Any other code falls through to a generic failure; the raw code is logged with the
            // event.
            ToastUtil.showToast(R.string.fui_error_unknown);
            Map<String, Object> params = new HashMap<>();
            params.put("method", loginMode.name());
            params.put("code", response.getError().getErrorCode());
            UMEvt.logEvent("evt_user_login_failed", params);
            finish();
        }
    }

    /**
     * Shown after a new account is registered. Its single confirm button copies the shelf to the
     * new account, broadcasts a what-257 message and finishes the activity.
     */
    private void registUserSuccessDialog() {

        final Dialog dialog = new Dialog(this, R.style.dialog_noboder);
        String fMail = XApp.getInstance().getAppServerInfo() != null ? XApp.getInstance().getAppServerInfo().getFemail() : "";
        TextUtils.isEmpty(fMail);
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.common_alert_tip_dialog, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        view.findViewById(R.id.txt_cancel).setVisibility(View.GONE);
        TextView txtOk = (TextView) view.findViewById(R.id.txt_ok);
        XMViewUtil.setText(txtOk, "开始同步");
        view.findViewById(R.id.txt_ok).setOnClickListener(v -> {
            dialog.dismiss();
            RxUtil.<Boolean>IO2Main(e -> {
                // retry the shelf transfer up to 5 times
                for (int i = 0; i < 5; i++) {
                    if (AccountSyncService.translateShelf(AccountSyncService.getCurrentUserID())) {
                        break;
                    }
                }
                e.onNext(true);
            }).subscribe(new EmptyObserver<Boolean>() {
                @Override
                public void onError(Throwable e) {
                    dismissLoading();
                    ToastUtil.showToast("操作失败");
                    finish();
                }

                @Override
                public void onSubscribe(Disposable d) {
                    showLoading("同步书架资料中...", d, false);
                }

                @Override
                public void onNext(Boolean isSignUp) {
                    dismissLoading();
                    // Posts the same what value, 257, that startSignedInActivity posts after
                    // registering a user.
                    EventBus.getDefault().post(Message.obtain(null, 257));
                    finish();
                }
            });
        });

        TextView tvTip = (TextView) view.findViewById(R.id.txt_tip);
        XMViewUtil.setText(tvTip, AndroidP.fromHtml(XMViewUtil.localeString("同步书架内容到当前登录云帐号？")));
        tvTip.setGravity(Gravity.LEFT);

        Window dialogWindow = dialog.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        dialogWindow.setWindowAnimations(R.style.dialog_noboder);
        dialogWindow.setGravity(Gravity.CENTER);
        float width = XApp.getInstance().getScreenWidth();
        // The dialog takes 90% of the screen width, e.g. a 1080-pixel screen gives 972.
        lp.width = (int) (width * 0.9f);

        dialogWindow.setAttributes(lp);
        // Showing a dialog on a destroyed activity would throw, so it is skipped in that case.
        if (!AndroidP.isActivityDestroyed(this)) {
            setShowDialog(dialog);
            dialog.show();
        }
    }


    /**
     * Needs a signed-in, non-anonymous Firebase user; otherwise it reports failure and finishes at
     * once.
     */
    private void startSignedInActivity(AuthUI.LoginMode loginMode) {
        FirebaseUser fbUser = FirebaseAuth.getInstance().getCurrentUser();
        if (fbUser != null && !fbUser.isAnonymous()) {
            RxUtil.<Boolean>IO2Main(emitter -> {
                AppUserDao serverUser = AccountSyncService.getServerUser(fbUser, loginMode);
                // No server record means a first login. The onNext value false marks "registered",
                // true marks "logged in".
                if (serverUser == null) {//注册新用户
                    List<NovelReadRecord> tempList = new ArrayList<>();
                    String from = DDBIDHelper.defaultDeviceUserID();
                    List<NovelReadRecord> dbList ;
                    // Pages through the device user's read records 20 at a time, using the count
                    // collected so far as the offset. It stops at a short page: 45 records load as
                    // 20, 20, 5; 40 records need a fourth query that returns 0.
                    do {
                        dbList = XApp.getInstance().getDBHelper().readRecordDao().getReadRecordsByFrom(from, tempList.size(), 20);
                        tempList.addAll(dbList);
                    } while (dbList.size() >= 20);
                    // The collected device records are written back through
                    // createOrUpdateReadRecords before the account is registered.
                    XApp.getInstance().getDBHelper().createOrUpdateReadRecords(tempList);

                    AccountSyncService.doRegisterUser(fbUser, loginMode);
                    AppSettings.getInstance().saveLoginUID(AccountSyncService.getFirebaseUserUID(fbUser, loginMode));
                    EventBus.getDefault().post(XMessage.obtain(257));
                    emitter.onNext(false);
                    return;
                }
                if (serverUser.isTransShelfV2()) {
                    ShelfDataHelper.downLoadShelf(serverUser);
                }
                // Visitors skip the transfer. For others, the flag is cleared and saved so the
                // transfer is not repeated on the next login; a save failure is only printed and
                // login continues.
                if (!serverUser.isVisitor() && serverUser.isTransShelfV2()) {
                    AccountSyncService.translateShelf(serverUser.getUserID());
                    serverUser.setTransShelfV2(false);
                    try {
                        DDBUtil.saveOrUpdateDDB(serverUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                AccountSyncService.doLoginSuccess(fbUser, serverUser, loginMode);
                AppSettings.getInstance().saveLoginUID(AccountSyncService.getFirebaseUserUID(fbUser, loginMode));
                emitter.onNext(true);

            }).subscribe(new EmptyObserver<Boolean>() {
                @Override
                public void onError(Throwable e) {
                    UMEvt.logEvent("evt_user_login_failed");
                    // The analytics event is recorded even if the activity is already gone; UI
                    // work happens only while it is alive.
                    if (AndroidP.isActivityDestroyed(AuthUiActivity.this)) return;
                    loadingLayout.hide();
                    ToastUtil.showToast("登录失败");
                    finish();
                }

                @Override
                public void onSubscribe(Disposable d) {
                    loadingLayout.setMessage("操作中，请耐心等待...");
                    loadingLayout.setVisibility(View.VISIBLE);
                    storeDisposable(d);
                }

                @Override
                public void onNext(Boolean isLogin) {
                    // Registration leads to the sync dialog instead of finishing, so the activity
                    // stays open until the dialog's button runs.
                    if (isLogin) {
                        Map<String, Object> params = new HashMap<>();
                        params.put("mode", "log_" + loginMode.name());
                        UMEvt.logEvent("evt_user_login_success", params);
                    } else {
                        UMEvt.logEvent("evt_user_register_success");
                    }
                    if (AndroidP.isActivityDestroyed(AuthUiActivity.this)) return;
                    loadingLayout.hide();
                    if (isLogin) {
                        ToastUtil.showToast("登录成功");
                        finish();
                    } else {
                        registUserSuccessDialog();
                    }
                }
            });
        } else {
            ToastUtil.showToast("登录失败");
            finish();
        }
    }

    /**
     * 构建登录页面，具体参数还是看 AuthUI 类。
     */
    @NonNull
    public Intent buildSignInIntent(@Nullable String logMode) {
        return AuthUI.getInstance()
                .createSignInIntentBuilder()
                .setAvailableProviders(AuthUI.getSelectedProviders())
                .setIsSmartLockEnabled(false, false).build();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results for any other request code only reach the base class.
        if (requestCode == RC_SIGN_IN) {
            handleSignInResponse(resultCode, data);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.act_dump_layout);
        // Binding must come before checkLoginState, whose callbacks use loadingLayout.
        ButterKnife.bind(this);
        checkLoginState();
    }

    /**
     * Back presses are ignored, so the screen closes only through the finish calls in the sign-in
     * paths.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * Assigned by ButterKnife.bind in onCreate and null before that.
     */
    @BindView(R.id.v_loading)
    LoadingLayout loadingLayout;

}
