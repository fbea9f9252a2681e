/*
 * Runs one purchase through GPPayHelper for the sku item passed in the intent. onCreate reads the
 * sku extra, registers on EventBus, starts the helper and shows a loading message. When setup
 * succeeds the loading view is hidden and an in-app or subscription purchase begins; if the helper
 * is gone or not initialized, the activity finishes instead. A setup or purchase failure shows a
 * toast and finishes. Message 769 on EventBus opens a success dialog whose OK button finishes the
 * activity, and onDestroy releases the helper and unregisters.
 */
package com.milevia.ui;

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

import butterknife.BindView;
import butterknife.ButterKnife;

import com.android.billingclient.api.SkuDetails;
import com.app.base.BaseActivity;
import com.app.base.js.JsVo;
import com.app.base.rom.AndroidP;
import com.milevia.pay.GPPayHelper;
import com.milevia.reader.R;
import com.milevia.reader.widget.LoadingLayout;
import com.milevia.um.UMEvt;
import com.milevia.xw.ui.util.ToastUtil;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class PayActivity extends BaseActivity implements GPPayHelper.onGPHelperListener {
    GPPayHelper payHelper;

    JsVo.JsSkuItem skuItem;
    @BindView(R.id.v_loading)
    LoadingLayout loadingLayout;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets a non-activity context start this screen, and
     * FLAG_ACTIVITY_CLEAR_TOP removes any activities above an existing instance in the task.
     */
    public static Intent Instance(Context context, JsVo.JsSkuItem su) {
        Intent intent = new Intent(context, PayActivity.class);
        intent.putExtra("sku", su);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void handleMessage(Message message) {
        // Only code 769 is handled; obj must be a String array with the order number at index 0
        // and the product info at index 1.
        if (message.what == 769) {
            String[] ex = (String[]) message.obj;
            showPaySuccessTipDialog(ex[0], ex[1]);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_dump_layout);
        XApp.getInstance().getDBHelper();
        ButterKnife.bind(this);
        EventBus.getDefault().register(this);
        skuItem = (JsVo.JsSkuItem) getIntent().getSerializableExtra("sku");
        if (null != payHelper) {
            payHelper.destroy();
        }
        payHelper = null;
        payHelper = GPPayHelper.build(this);
        // Setup results come back through the listener callbacks below, so the loading view stays
        // up until one of them runs.
        payHelper.init(this);
        loadingLayout.setVisibility(View.VISIBLE);
        loadingLayout.setMessage("订购处理中...");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (null != payHelper) {
            payHelper.destroy();
        }
        payHelper = null;
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onSetUpSuccess() {
        // The callback may arrive off the main thread, so all the UI work is posted to it.
        runOnUiThread(() -> {
            // Rechecks the helper because onDestroy may have released it before this callback ran.
            if (null != payHelper && payHelper.isInited()) {
                loadingLayout.setVisibility(View.GONE);
                // isInAppType chooses between a one-time purchase and a subscription for the same
                // sku string.
                if (skuItem.isInAppType()) {
                    payHelper.purchaseInApp(skuItem.sku);
                } else {
                    payHelper.purchaseSubs(skuItem.sku);
                }
            } else {
                // Skips finish when the activity is already destroyed.
                if (!AndroidP.isActivityDestroyed(PayActivity.this)) {
                    finish();
                }
            }
        });
    }

    /**
     * Builds a borderless dialog with the order number, the optional product info rendered from
     * HTML and a success hint, stretched to the screen width; OK dismisses the dialog and finishes
     * the activity.
     */
    public void showPaySuccessTipDialog(String orderNo, String productInfo) {
        final Dialog dialog = new Dialog(this, R.style.dialog_noboder);
        View rootView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wm_pay_success_tip_dialog, null);
        dialog.setContentView(rootView, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        TextView txt = (TextView) rootView.findViewById(R.id.txt_trade_no);
        txt.setText(orderNo);
        txt = (TextView) rootView.findViewById(R.id.txt_product_no);
        // Empty product info hides its row instead of leaving a blank line.
        if (!TextUtils.isEmpty(productInfo)) {
            txt.setText(AndroidP.fromHtml(productInfo));
        } else {
            txt.setVisibility(View.GONE);
        }
        txt = (TextView) rootView.findViewById(R.id.wm_hint_charge_success_tip);
        txt.setText(AndroidP.fromHtml(XApp.getInstance().getResources().getString(R.string.wm_hint_charge_success_tip)));
        rootView.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                finish();
            }
        });
        Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setWindowAnimations(R.style.dialog_noboder);
        window.setGravity(Gravity.CENTER);
        // Sets the dialog width to the display width in pixels.
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        lp.width = screenWidth;
        window.setAttributes(lp);
        // Android rejects showing a dialog for a destroyed activity with an exception, so this
        // check comes first.
        if (!AndroidP.isActivityDestroyed(this)) {
            dialog.show();
        }
    }

    @Override
    public void onGPSetupFailed(String tip) {
        // Falls back to a fixed message when the helper gives no tip; the event is still logged
        // after finish, since finish does not end this method.
        ToastUtil.showToast(TextUtils.isEmpty(tip) ? "抱歉，支付环境初始化失败" : tip);
        finish();
        UMEvt.logEvent("evt_user_billing_init_failed");
    }

    /**
     * Query results are not used here, because the purchase starts directly from onSetUpSuccess.
     */
    @Override
    public void onQuerySuccess(String type, List<SkuDetails> skuDetails) {
    }

    @Override
    public void onQueryFailed() {
    }

    @Override
    public void onPurchaseFailed() {
        // On failure the user sees a toast, the failure is logged, and the screen closes.
        ToastUtil.showToast("支付失败");
        UMEvt.logEvent("evt_user_pay_failed");
        finish();
    }
}
