/*
 * Shows the about screen: a title bar whose back button finishes the activity, a version label
 * read from the package manager, and a slogan formatted with the app name. Taps on the slogan are
 * counted in two fields, and a fast enough run of taps reveals a hidden build-info line.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import com.app.base.BaseFragmentActivity;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class AboutActivity extends BaseFragmentActivity {

    /**
     * NEW_TASK lets a non-activity context start this screen; CLEAR_TOP finishes any activities
     * stacked above an existing instance.
     */
    public static Intent Instance(Context context) {
        Intent intent = new Intent(context, AboutActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    @BindView(R.id.txt_version)
    public TextView txtVersion;

    @BindView(R.id.txt_tip1)
    public TextView txtTip1;

    @BindView(R.id.txt_tip)
    public TextView txtTip;

    @Override
    public int getViewResId() {
        return R.layout.ss_about_act;
    }


    @Override
    public void initData() {
        setTitleBarEnable(true);
    }

    @Override
    public void initView() {
        setTitleBarEnable(true);
        mTitleBar.hideRightView();
        mTitleBar.setLeftImageViewOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        mTitleBar.setMiddleText(R.string.ft_title_left_item_about);


        try {
            PackageManager pm = getPackageManager();
            PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
            String versionName = pi.versionName;//版本名
            // A version name of 1.2.0 yields V1.2.0-google; if the lookup throws, the label keeps
            // its layout text.
            XMViewUtil.setText(txtVersion, "V" + versionName + "-google");
        } catch (Exception e) {

        }
        txtTip.setText(String.format(XApp.getInstance().getString(R.string.ft_app_slogon), XApp.getInstance().getString(R.string.app_name)));
        // Five quick taps on the slogan reveal the build info
        txtTip.setOnClickListener(v -> {
            long n = System.currentTimeMillis();
            // A tap within 800 ms of the previous one extends the run, and a slower one resets it
            // to 0. The first tap also resets it, since e_when starts at 0. So six quick taps are
            // needed to reach 5, after which the count starts over.
            if (n - e_when <= 800) {
                e_times++;
            } else {
                e_times = 0;
            }
            e_when = n;
            if (e_times >= 5) {
                txtTip1.setVisibility(View.VISIBLE);
                txtTip1.setText("branch:master commit:fdcf50d89e15611d3e69a661f5a490d5a035e2f9 - Sun Mar 15 21:18:57 2020 +0800###");
                e_times = 0;
            }

        });
    }

    /**
     * Length of the current quick-tap run, and the time in ms of the last tap.
     */
    private int e_times;
    private long e_when;
}
