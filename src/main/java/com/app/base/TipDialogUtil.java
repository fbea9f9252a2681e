/*
 * Builds and shows one-off modal dialogs from static methods. Each follows the same sequence:
 * create a Dialog with the borderless style, inflate a layout with the application context, wire
 * the button listeners, fill the tip text (often HTML rendered through AndroidP.fromHtml), then
 * size and position the window. The dialog is shown only if the activity has not been destroyed.
 * Most methods also hand the dialog to the activity through setShowDialog before showing it. Most
 * button handlers dismiss the dialog first and then act: they start another screen, log an
 * analytics event through UMEvt, or call back the caller's Runnable or AlertDialogListener.
 */
package com.app.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.CountDownTimer;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.app.base.js.UriHelper;
import com.app.base.rom.AndroidP;
import com.app.base.utils.TimeUtil;
import com.aws.dao.AppUserDao;
import com.aws.dao.xdata.AppInfoDao;
import com.milevia.MainActivity;
import com.milevia.db.AppDBUser;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.ui.XApp;
import com.milevia.ui.XPayActivity;
import com.milevia.um.UMEvt;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;

import java.util.HashMap;
import java.util.Map;

import org.mx.ad.v2.XRewardAdV2;

public class TipDialogUtil{
    public static void showFormatUnsupportDialog(final Activity act, String strFormat, final String strUrl, final Runnable onExitRunnable){

    }

    /**
     * Shows a bottom-anchored dialog spanning the full display width that offers an upgrade. OK
     * dismisses it and starts the screen built by XPayActivity.InstanceForSub from the application
     * instance, while Cancel only dismisses. Unlike the other dialogs here, it is not passed to
     * setShowDialog.
     */
    public static void doShowUpgradeVIPDialog(final Activity activity){
        Dialog dialog = new Dialog(activity,R.style.dialog_noboder);
        LayoutInflater inflater = LayoutInflater.from(XApp.getInstance().getApplicationContext());
        View view = inflater.inflate(R.layout.xw_upgrade_vip_dilaog, null);
        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                XApp.getInstance().startActivity(XPayActivity.InstanceForSub(XApp.getInstance().getApplicationContext()));
            }
        });
        view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        TextView txt_tip = view.findViewById(R.id.txt_tip);
        String copyStr = XApp.getInstance().getResources().getString(R.string.xw_title_upgrade_vip_tip);
        // Called with no arguments, so the resource text must hold no argument specifiers; an
        // escaped %% collapses to a single %.
        String strShow = String.format(copyStr);
        CharSequence show = AndroidP.fromHtml(strShow);
        txt_tip.setText(show);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_noboder);
        window.setGravity(Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL);

        // The display width in pixels, so together with the bottom gravity the dialog covers the
        // screen's full width along its lower edge.
        params.width = activity.getWindowManager().getDefaultDisplay().getWidth();
        window.setAttributes(params);
        // The dialog is built either way but only shown while the activity is alive, since a
        // dialog cannot attach to a destroyed activity's window; otherwise it is simply dropped.
        if(!AndroidP.isActivityDestroyed(activity)) {
            dialog.show();
        }
    }
    /**
     * Shows a near-full-screen privacy and terms guide. Its confirm button stays gray and
     * unclickable for five seconds while a countdown updates its label. Confirming dismisses the
     * dialog, cancels the timer and asks the MainActivity for its key permissions. The two links
     * open WebActivity on the privacy page or the service-term page.
     */
    public static void showAppPrivacyGuideDialog(final MainActivity activity){
        Dialog dialog = new Dialog(activity,R.style.dialog_noboder);
        LayoutInflater inflater = LayoutInflater.from(XApp.getInstance().getApplicationContext());
        View view = inflater.inflate(R.layout.dialog_app_privacy_term_guide, null);
        dialog.setContentView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
        TextView txtConfirm = view.findViewById(R.id.btn_confirm);
        // Ticks every 400 ms over 5000 ms, and the label shows the remaining seconds rounded. For
        // example, 4600 ms left gives Math.round(4.6) = 5 and 2300 ms gives 2. The timer starts
        // here, before show(), and only the confirm click cancels it.
        CountDownTimer timer = new CountDownTimer(5000, 400) {
            public void onTick(long millisUntilFinished) {
                XMViewUtil.setText(txtConfirm,"我已了解(" + Math.round(((double)millisUntilFinished) / 1000) + "秒)");
            }
            public  void onFinish() {
                // When the countdown ends, the button turns black, drops the seconds suffix and
                // becomes clickable.
                txtConfirm.setTextColor(Color.BLACK);
                XMViewUtil.setText(txtConfirm,"我已了解");
                txtConfirm.setClickable(true);
            }
        }.start();
        // Light gray marks the button as disabled until onFinish turns it black.
        txtConfirm.setTextColor(0xFFC0C0C0);
        txtConfirm.setOnClickListener(v -> {
            dialog.dismiss();
            // Cancelling stops any remaining ticks; once onFinish has run, it has no further
            // effect.
            timer.cancel();
            activity.requireAllKeyPermissions();
        });
        // After setOnClickListener, which makes the view clickable again.
        txtConfirm.setClickable(false);
        view.findViewById(R.id.txt_user_privacy).setOnClickListener(v -> {
            activity.startActivity(WebActivity.InstanceForPrivacy(activity));
        });
        view.findViewById(R.id.txt_user_proprocal).setOnClickListener(v -> {
            activity.startActivity(WebActivity.InstanceForUserServiceTerm(activity));
        });
        TextView txtTip = view.findViewById(R.id.txt_content);

        String txtPrivacy = XApp.getInstance().getString(R.string.str_user_manual);
        // The user-manual text is a format string taking one argument, the app name.
        String strShow = String.format(txtPrivacy, XApp.getInstance().getString(R.string.app_name));
        XMViewUtil.setText(txtTip,strShow);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_noboder);
        window.setGravity(Gravity.CENTER);
        // The width is the screen width minus 160 and the height is 80% of the screen height. For
        // example, a 1080×2400 screen gives 920×1920.
        params.width = XApp.getInstance().getScreenWidth() - 160;
        params.height = (int) (XApp.getInstance().getScreenHeight()*0.8f);
        window.setAttributes(params);
        if(!AndroidP.isActivityDestroyed(activity)) {
            // Registered with the activity before show(), as in the other activity-bound dialogs
            // here.
            activity.setShowDialog(dialog);
            dialog.show();
        }
    }
    public static void showChangeSourceDialog(final BaseActivity activity){
    }

    /**
     * Logs a read-error analytics event carrying the book id, a fixed message and the position. It
     * then shows a centered dialog with the offline tip. The reused layout's cancel button is
     * hidden, leaving one button, which dismisses the dialog and runs onRetry when one is given.
     */
    public static void showBookOffLineTipDialog(final BaseActivity activity, String id, String pos, final Runnable onRetry) {
        Map<String, Object> osRuntimePar = new HashMap<String, Object>();
        // A null id is stored as the text "null" so the event always has an id value; pos is
        // stored as given, even when null.
        osRuntimePar.put("id", id==null?"null":id);
        osRuntimePar.put("msg", "chapter-content-error");
        osRuntimePar.put("pos", pos);
        UMEvt.logEvent("evt_app_read_error",osRuntimePar);

        Dialog dialog = new Dialog(activity, R.style.dialog_noboder);
        LayoutInflater inflater = LayoutInflater.from(XApp.getInstance().getApplicationContext());
        View view = inflater.inflate(R.layout.wm_exchange_vip_confirm_dialog, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        view.findViewById(R.id.txt_vip).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(onRetry!=null){
                    onRetry.run();
                }
            }
        });
        view.findViewById(R.id.txt_cancel).setVisibility(View.GONE);
        TextView tvContent = view.findViewById(R.id.txt_tip);
        String copyStr = XApp.getInstance().getResources().getString(R.string.book_offline_tip);
        String show = String.format(copyStr);
        CharSequence content = AndroidP.fromHtml(show);
        tvContent.setText(content);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_noboder);
        window.setGravity(Gravity.CENTER);
        // The display width less 40 pixels, leaving a margin around the centered dialog.
        params.width = activity.getWindowManager().getDefaultDisplay().getWidth() - 40;
        window.setAttributes(params);
        if(!AndroidP.isActivityDestroyed(activity)) {
            activity.setShowDialog(dialog);
            dialog.show();
        }
    }
    /**
     * Shows an app-update prompt whose body is the HTML change log from appInfo. With getMode() ==
     * 1 the update is forced: there is no cancel button, back and outside touches cannot cancel,
     * and OK does not dismiss. getUpflag() picks the target: 0 opens getGpUri with ACTION_VIEW, 1
     * opens getWebUrl through UriHelper, and any other value only dismisses (or, in forced mode,
     * does nothing).
     */
    public static void showUpdateDialog(final BaseActivity activity, @NonNull final AppInfoDao appInfo){
        Dialog dialog = new Dialog(activity, R.style.dialog_noboder);
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View view = inflater.inflate(R.layout.common_alert_tip_dialog, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        if(appInfo.getMode()==1){
            view.findViewById(R.id.txt_cancel).setVisibility(View.GONE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
        }else {
            view.findViewById(R.id.txt_cancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    UMEvt.logEvent("evt_user_upgrade_cancel");
                }
            });
        }

        XMViewUtil.setText(((TextView) view.findViewById(R.id.txt_ok)),"现在去更新");
        view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In forced mode the dialog is not dismissed, so it is still showing when the user
                // comes back from the store or web page.
                if(appInfo.getMode()==1){
//强制升级
                }else{
                    dialog.dismiss();
                }

                if(appInfo.getUpflag() == 0){
                    final Uri uri = Uri.parse(appInfo.getGpUri());
                    Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                    // A failure to launch is only printed; the success event is logged only when
                    // no exception is thrown.
                    try {
                        UriHelper.startActivitySafty(activity,goToMarket);
                        UMEvt.logEvent("evt_user_upgrade_ok_gp");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }else if(appInfo.getUpflag() == 1){
                    UriHelper.startActivityForUri(activity,appInfo.getWebUrl());
                    UMEvt.logEvent("evt_user_upgrade_ok_web");
                }

            }
        });
        CharSequence content = AndroidP.fromHtml(appInfo.getHtmlLog());
        TextView textView = view.findViewById(R.id.txt_tip);
        textView.setText(content);
        textView.setTextSize(14);
        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_noboder);
        window.setGravity(Gravity.CENTER);
        // 90% of the screen width; for example, 1080 gives 972.
        params.width = (int) (XApp.getInstance().getScreenWidth() * 0.9f);
        window.setAttributes(params);
        if(!AndroidP.isActivityDestroyed(activity)) {
            activity.setShowDialog(dialog);
            dialog.show();
        }
    }

    /**
     * Asks the user to rate the app. The cancel button is relabeled as a complaint option: it logs
     * a cancel event and opens showFeedFackDialog while the activity is alive. OK opens this
     * package's store page, sets the rate flag in AppSettings, and handles the user returned by
     * getCurrentUser, if any: it sets that user's rate flag, writes it to the local database with
     * the current time in seconds, and saves it through AccountSyncService. The close icon only
     * dismisses.
     */
    public static void showRateUsDialog(final BaseActivity activity) {
        Dialog dialog = new Dialog(activity, R.style.dialog_noboder);
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View view = inflater.inflate(R.layout.common_alert_tip_dialog, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView txtCancel = view.findViewById(R.id.txt_cancel);
        txtCancel.setOnClickListener(v -> {
            dialog.dismiss();
            UMEvt.logEvent("evt_user_rate_us_cancel");
            // Checked again because the click comes after the dialog was shown, and the activity
            // may have been destroyed in between.
            if(activity!= null && !AndroidP.isActivityDestroyed(activity)){
                showFeedFackDialog(activity);
            }
        });
        XMViewUtil.setText(txtCancel,"我要吐槽");
        txtCancel.setTextColor(Color.DKGRAY);

        ((TextView) view.findViewById(R.id.txt_ok)).setText(R.string.hint_rate_us);
        view.findViewById(R.id.txt_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                final Uri uri = Uri.parse("market://details?id=" + XApp.getInstance().getAppPackName());
                Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    UriHelper.startActivitySafty(activity,goToMarket);
                    UMEvt.logEvent("evt_user_rate_us");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastUtil.showToast(activity.getResources().getString(R.string.ft_hint_not_support_rate_us));
                }
                // The rate flag is saved even when the store launch failed, because it comes after
                // the try/catch.
                AppSettings.getInstance().setRateUs(true);
                AppUserDao user = AccountSyncService.getCurrentUser();
                if(user!=null){
                    user.setRateFlag(true);
                    AppDBUser dbUser =  AppDBUser.fromAppUserDao(user);
                    dbUser.setLastSyncTime(TimeUtil.getTimeInSeconds());
                    XApp.getInstance().getDBHelper().createOrUpdateDBUser(dbUser);
                    AccountSyncService.doSaveUserData(user);
                }
            }
        });
        view.findViewById(R.id.iv_close).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_close).setOnClickListener(v -> dialog.dismiss());

        CharSequence content = AndroidP.fromHtml(PApp.getApp().getString(R.string.hint_rate_us_tip));
        ((TextView)view.findViewById(R.id.txt_tip)).setText(content);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_noboder);
        window.setGravity(Gravity.CENTER);
        params.width = (int) (XApp.getInstance().getScreenWidth() * 0.9f);
        window.setAttributes(params);
        if(!AndroidP.isActivityDestroyed(activity)) {
            activity.setShowDialog(dialog);
            dialog.show();
        }
    }
    /**
     * Shows feedback instructions with the support email address highlighted in red. The address
     * comes from the server info when that exists and is non-empty, and otherwise falls back to a
     * built-in address. OK opens an email composer addressed to it, with a subject made of the app
     * name and the current user ID; cancel only dismisses.
     */
    public static void showFeedFackDialog(final BaseActivity activity) {
        Dialog dialog = new Dialog(activity, R.style.dialog_noboder);
        String email = XApp.getInstance().getAppServerInfo() != null ? XApp.getInstance().getAppServerInfo().getFemail() : "";
        email = TextUtils.isEmpty(email)?"feedback@mail.example":email;
        // Copied into a final local so the lambdas below can capture it, since email is reassigned
        // above.
        final String finalEmail = email;
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View view = inflater.inflate(R.layout.common_alert_tip_dialog, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> {
            dialog.dismiss();
        });
        XMViewUtil.setText(((TextView) view.findViewById(R.id.txt_ok)),"发邮件");
        view.findViewById(R.id.txt_ok).setOnClickListener(v -> {
            dialog.dismiss();
            Intent intent = new Intent(Intent.ACTION_SENDTO);
            // ACTION_SENDTO with a bare mailto: URI limits the handlers to email apps; the
            // recipient is passed in EXTRA_EMAIL rather than in the URI.
            intent.setData(Uri.parse("mailto:"));
            intent.putExtra(Intent.EXTRA_EMAIL, new String[]{finalEmail});
            intent.putExtra(Intent.EXTRA_SUBJECT, XMViewUtil.localeString(XApp.getInstance().getString(R.string.app_name)+" 用户ID:["+AccountSyncService.getCurrentUserID()+"]反馈建议"));
            UriHelper.startActivitySafty(activity,intent);
        });

        TextView txtTip = view.findViewById(R.id.txt_tip);

        XMViewUtil.setText(txtTip,AndroidP.fromHtml(XMViewUtil.localeString("尊贵的用户朋友<br/>请通过邮件:<font color=#ff0000>"
                + finalEmail
                + "</font>反馈问题/建议联系我们！<br/>如涉及充值/帐户资产相关疑问，为保证能尽快和高效解决您的问题，建议您尽量提供完整的相关资料，如：充值截图，帐号绑定邮箱等。<br/>您的所有问题我们会在<font color=#ff0000>48</font>小时内处理和解决！请耐心等待，感谢您的支持与理解。")));
        // Left-aligned because the body runs over several lines split by <br/> breaks.
        txtTip.setGravity(Gravity.LEFT);

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_noboder);
        window.setGravity(Gravity.CENTER);
        params.width = (int) (XApp.getInstance().getScreenWidth() * 0.9f);
        window.setAttributes(params);
        if(!AndroidP.isActivityDestroyed(activity)) {
            activity.setShowDialog(dialog);
            dialog.show();
        }
    }
    /**
     * Callback for two-button dialogs: onOk for the confirm button and onCancel for the cancel
     * button, each run after the dialog is dismissed. Neither is called when the dialog is
     * cancelled some other way, such as with the back key.
     */
    public interface AlertDialogListener{
        void onOk();
        void onCancel();
    }
    /**
     * Offers a rewarded video ad. When the ad's reward type is exactly "diamonds", both the OK
     * label and the tip use the diamond strings; otherwise they use the video strings. In both
     * cases the amount fills the tip's format argument, and the buttons dismiss and then notify
     * the listener.
     */
    public static void showRewardTipDialog(final BaseActivity activity, @NonNull final XRewardAdV2 ad, @NonNull final AlertDialogListener listener) {
        String rewardType = ad.getRewardType();
        int amount = ad.getAmount();
        Dialog dialog = new Dialog(activity, R.style.dialog_noboder);
        LayoutInflater inflater = LayoutInflater.from(activity.getApplicationContext());
        View view = inflater.inflate(R.layout.common_alert_tip_dialog, null);
        dialog.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        view.findViewById(R.id.txt_cancel).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener!=null){
                listener.onCancel();
            }
        });

        ((TextView)view.findViewById(R.id.txt_ok)).setText(!TextUtils.isEmpty(rewardType)&&rewardType.equals("diamonds")?R.string.hint_mx_start_reward:R.string.view_video);
        view.findViewById(R.id.txt_ok).setOnClickListener(v -> {
            dialog.dismiss();
            if (listener!=null){
                listener.onOk();
            }
        });
        TextView txtTip = view.findViewById(R.id.txt_tip);
        // A null or empty reward type falls to the video branch, and the comparison is
        // case-sensitive.
        if (!TextUtils.isEmpty(rewardType)&&rewardType.equals("diamonds")){
            String strGold = XApp.getInstance().getResources().getString(R.string.xw_earn_diamond_vip_tip);
            // For example, an amount of 50 is inserted where the resource text holds its argument
            // placeholder.
            String strShow = String.format(strGold, amount);
            CharSequence show = AndroidP.fromHtml(strShow);
            txtTip.setText(show);
        }else {
            String strGold = XApp.getInstance().getResources().getString(R.string.view_reward_video_ad_tip);
            String strShow = String.format(strGold, amount);
            CharSequence show = AndroidP.fromHtml(strShow);
            txtTip.setText(show);
        }

        Window window = dialog.getWindow();
        WindowManager.LayoutParams params = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_noboder);
        window.setGravity(Gravity.CENTER);
        params.width = (int) (XApp.getInstance().getScreenWidth() * 0.9f);
        window.setAttributes(params);
        if(!AndroidP.isActivityDestroyed(activity)) {
            activity.setShowDialog(dialog);
            dialog.show();
        }
    }
}
