/*
 * A web page screen built on BaseWebActivity. The URL and the optional title arrive as the "url"
 * and "title" intent extras; initView reads them and sets up the title bar, and initData sets the
 * title and loads the URL. The static factories build those intents, and each includes
 * FLAG_ACTIVITY_NEW_TASK so it can be started from a non-activity context.
 */
package com.app.base;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;

import com.app.base.client.APIUtil;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

public class WebActivity extends BaseWebActivity{
    String webUrl;
    String pageTitle;
    private View.OnClickListener onBackClick = v -> {
        onBackPressed();
    };
    /**
     * initData reads the fields set here, so initView must have run before it.
     */
    @Override
    public void initView() {
        super.initView();
        mTitleBar.setLeftImageViewOnClickListener(onBackClick);
        // Hides the right-hand title bar icon, leaving only the back button active.
        mTitleBar.getRightImageView().setVisibility(View.GONE);
        mRefreshWebView.setRefreshEnable(true);
        webUrl = getIntent().getStringExtra("url");
        pageTitle = getIntent().getStringExtra("title");
    }

    @Override
    public String getUrl() {
        return webUrl;
    }

    @Override
    public void initData() {
        if(!TextUtils.isEmpty(pageTitle)) {
            mTitleBar.setMiddleText(pageTitle);
        }
        mRefreshWebView.loadUrl(getUrl());
    }

    /**
     * Delegates with an empty title, which the three-argument form leaves out, so initData keeps
     * the title bar text unchanged.
     */
    public static Intent Instance(Context context, String url){
        return Instance(context,"",url);
    }

    public static Intent InstanceForPrivacy(Context context){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", APIUtil.getUserPrivayUrl());
        intent.putExtra("title",context.getResources().getString(R.string.str_privacy_privacy));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    public static Intent InstanceForUserServiceTerm(Context context){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url", APIUtil.getServiceTermUrl());
        intent.putExtra("title",context.getResources().getString(R.string.str_privacy_user_protocal));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
    public static Intent InstanceForVIP(Context context){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title",XApp.getInstance().getResources().getString(R.string.xw_title_vip_help));
        intent.putExtra("url", APIUtil.getVIPHelpUrl());
        // setFlags replaces any existing flags, whereas the other factories use addFlags; on a
        // fresh intent both give the same result.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent InstanceForCopyRight(Context context){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("title",XApp.getInstance().getResources().getString(R.string.xw_title_vip_help));
        intent.putExtra("url", APIUtil.getCopyRightUrl());
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    public static Intent Instance(Context context, String title,String url){
        Intent intent = new Intent(context, WebActivity.class);
        intent.putExtra("url",url);
        if(!TextUtils.isEmpty(title)) {
            intent.putExtra("title",title);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
