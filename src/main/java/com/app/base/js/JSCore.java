/*
 * Exposes @JavascriptInterface methods to page script so a web page can read app parameters as
 * JSON, close the host activity, show or dismiss a loading dialog, start login, open app URIs,
 * show toasts and redeem a reward sku. The host activity is held only weakly; each method that
 * touches it fetches it, checks it is not destroyed, and posts UI work through runOnUiThread
 * because bridge calls arrive on a WebView background thread rather than the UI thread. Calls that
 * can proceed without an activity fall back to the application context.
 */
package com.app.base.js;

import android.net.Uri;
import android.text.TextUtils;
import android.webkit.JavascriptInterface;

import com.app.base.BaseFragmentActivity;
import com.app.base.PApp;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.RxUtil;
import com.aws.lamda.v1.LamdaHelper;
import com.aws.lamda.v1.LamdaReqMessage;
import com.aws.lamda.v1.LamdaWithUserDataAndPayloadRespMessage;
import com.google.gson.Gson;
import com.milevia.CommonExceptionHandler;
import com.milevia.firebase.AccountSyncService;
import com.milevia.firebase.AuthUiActivity;
import com.milevia.reader.R;
import com.milevia.ui.XApp;
import com.milevia.um.UMEvt;
import com.milevia.xw.ui.util.ToastUtil;

import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class JSCore implements Serializable {



    /**
     * Weak so the bridge does not keep a finished activity alive; every use must handle get()
     * returning null.
     */
    private WeakReference<BaseFragmentActivity> wr;

    public JSCore(BaseFragmentActivity c) {
        wr=new WeakReference<>(c);
    }

    /**
     * Gson serializes the shared AppParams, including the constant plat field, into the string
     * returned to script.
     */
    @JavascriptInterface
    public String jsAppParams() {
        AppParams p = XApp.getInstance().getBaseAppParams();
        return new Gson().toJson(p);
    }

    @JavascriptInterface
    public void jsClose() {
        BaseFragmentActivity context=wr.get();
        if(context!=null&&!AndroidP.isActivityDestroyed(context)){
            // The destroyed check is repeated inside the runnable because the activity can be
            // finished between posting and running.
            context.runOnUiThread(() -> {
                if(context!=null&&!AndroidP.isActivityDestroyed(context))context.finish();
            });
        }
    }

    @JavascriptInterface
    public void jsDismissLoadingDialog() {
        BaseFragmentActivity context=wr.get();
        if(context!=null&&!AndroidP.isActivityDestroyed(context)){
            context.runOnUiThread(() -> {
                if(context!=null&&!AndroidP.isActivityDestroyed(context))
                try{
                    context.dismissLoading();
                }catch (Exception e){e.printStackTrace();}
            });
        }
    }

    @JavascriptInterface
    public void jsLogin() {
        // No UI-thread hop here: the login intent is always built from the application context and
        // started through the activity if still referenced, else through the application context.
        BaseFragmentActivity context=wr.get();
        if(context!=null){
            UriHelper.startActivitySafty(context, AuthUiActivity.createIntent(context.getApplicationContext()));
        }else {
            UriHelper.startActivitySafty(PApp.getApp().getApplicationContext(),
                    AuthUiActivity.createIntent(PApp.getApp().getApplicationContext()));
        }
    }


    @JavascriptInterface
    public void jsOpenUri(String uri, String uriReferType) {
        // An empty uri is ignored and an empty refer type defaults to js-core; parse or open
        // exceptions are only logged.
        if(TextUtils.isEmpty(uri))return;
        if(TextUtils.isEmpty(uriReferType))uriReferType="js-core";
        BaseFragmentActivity context=wr.get();
        if(context!=null){
            try {
                UriHelper.openUri(context, Uri.parse(uri),uriReferType);
            }catch (Exception e){
                e.printStackTrace();
            }
        }else {
            try {
                UriHelper.openUri(XApp.getInstance().getApplicationContext(), Uri.parse(uri),uriReferType);
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @JavascriptInterface
    public void jsReward(final String payload) {
        // payload is URL-encoded JSON of a JsRewardItem; a decode or parse failure leaves item
        // null and the call returns silently, and only sku is used afterwards.
        JsVo.JsRewardItem item = null;
        try {
            String decode = URLDecoder.decode(payload, "utf-8");
            item = new Gson().fromJson(decode, JsVo.JsRewardItem.class);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (item==null||TextUtils.isEmpty(item.sku)) return;

        final String sku=item.sku;

        BaseFragmentActivity context=wr.get();

        if(context!=null&&!AndroidP.isActivityDestroyed(context)){
            context.runOnUiThread(() -> {
                // This destroyed check guards only the showLoading call that follows.
                if(!AndroidP.isActivityDestroyed(context))

                context.showLoading("正在兑换中...", RxUtil.<LamdaWithUserDataAndPayloadRespMessage>IO2Main(e -> {
                  try {
                      LamdaWithUserDataAndPayloadRespMessage respMessage =
                              LamdaHelper.createLamda(PApp.getApp().getApplicationContext()).payExchange(LamdaReqMessage.buildExchangeVIPOrder(sku));
                      if(respMessage!=null&&respMessage.isSuccess()){
                          AccountSyncService.updateUserData(respMessage.userdata);
                          Map<String,Object> map=new HashMap<>();
      map.put("sku",sku);
      map.put("server","ok");
                          UMEvt.logEvent("evt_user_exchange_sku", map);
                      }else {
                          Map<String,Object> map=new HashMap<>();
      map.put("sku",sku);
      map.put("server","failed");
                          UMEvt.logEvent("evt_user_exchange_sku", map);
                      }
                      e.onNext(respMessage);
                  }catch (Exception ex){
                      ex.printStackTrace();
                      e.onError(ex);
                      // Returning here skips onComplete, since an emitter must not signal both an
                      // error and completion.
                      return;
                  }
                    e.onComplete();
                })
                        .subscribe((s -> {
                            if(AndroidP.isActivityDestroyed(context))return;
                            context.dismissLoading();
                            if(s!=null){
                                if(s.isSuccess()){
                                    ToastUtil.showToast(context,
                                            AndroidP.fromHtml(
                                                    String.format(XApp.getInstance().getResources().getString(R.string.xw_hint_exchange_vip_success_tip), s.price)
                                            ));
                                }else if(s.isDiamondNotEnough()){
                                    ToastUtil.showToast("钻石数量不足！");
                                }else if(s.skuNotExist()){
                                    ToastUtil.showToast("商品信息不正确！");
                                }else {
                                    ToastUtil.showToast("兑换失败，稍后重试");
                                }
                            }else {
                                ToastUtil.showToast("兑换失败，稍后重试");
                            }
                        }), e -> {context.runOnUiThread(() -> {
                            if(AndroidP.isActivityDestroyed(context))return;
                            context.dismissLoading();
                            if (CommonExceptionHandler.handle(e)) {
                                return;
                            }else {
                                ToastUtil.showToast("兑换失败，稍后重试");
                            }
                        });}), false, null);
            });
        }


    }

    @JavascriptInterface
    public void jsShowLoadingDialog(String msg) {
        // Here wr itself is checked for null before get() is called.
        BaseFragmentActivity context=null;
        if(null!=wr){
            context=wr.get();
        }
        if(context!=null&&!AndroidP.isActivityDestroyed(context)){
            BaseFragmentActivity finalContext = context;
            context.runOnUiThread(() -> {
                if(finalContext!=null&&!AndroidP.isActivityDestroyed(finalContext))finalContext.showLoading(msg,null);
            });
        }

    }


    @JavascriptInterface
    public void jsToast(String msg) {
        // Empty messages are dropped; no activity is needed to show the toast.
        if(TextUtils.isEmpty(msg))return;
        ToastUtil.showToast(msg);
    }


    public static final String NAME = "jsCore";

}
