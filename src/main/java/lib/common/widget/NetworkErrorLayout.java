/*
 * Shows a network-error panel, inflated from ss_net_error_layout, with a tip and two buttons. The
 * tip and the settings-button text can come from XML attributes, with string resources as
 * fallback, and the tip is rendered as HTML. Refresh clicks go to an optional OnRefreshListener.
 * Settings clicks go to an OnSettingsListener if one is set, and otherwise open the system
 * Settings screen. Listeners are read at click time, so they can be set any time after
 * construction.
 */
package lib.common.widget;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;

public class NetworkErrorLayout extends FrameLayout {
    private OnRefreshListener mListener;
    private OnSettingsListener mSettingsListener;

    public NetworkErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NetworkErrorLayout(Context context) {
        super(context);
        init(context, null);
    }


    public void setRefreshListener(OnRefreshListener refreshListener) {
        this.mListener = refreshListener;
    }

    public void setSettingsListener(OnSettingsListener listener) {
        this.mSettingsListener = listener;
    }

    private void init(final Context context, AttributeSet attr) {
        LayoutInflater.from(context).inflate(R.layout.ss_net_error_layout, this);
        TextView txtTip = (TextView) findViewById(R.id.txt_tip);
        TextView btnSetting = (TextView) findViewById(R.id.btn_setting);
        String text = null;
        // With no attributes, as from the code-only constructor, the settings button keeps its
        // text from the layout and the tip uses the default string.
        if (null != attr) {
            TypedArray am = getContext().obtainStyledAttributes(attr, R.styleable.NetWorkErrorViewStyle);
            // index 1: tip text, index 0: settings button text
            text = am.getString(1);
            String setting = am.getString(0);
            if (TextUtils.isEmpty(setting)) {
                btnSetting.setText(R.string.ss_hint_settings_netowrk);
            } else {
                btnSetting.setText(setting);
            }
            am.recycle();
        }
        // The default tip is read through the application context, not this view's context.
        XMViewUtil.setText(txtTip, Html.fromHtml(TextUtils.isEmpty(text) ? XApp.getInstance().getApplicationContext().getResources().getString(R.string.str_hint_network_error) : text));


        findViewById(R.id.btn_refresh).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Without a listener the refresh button does nothing.
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });

        btnSetting.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (null != mSettingsListener) {
                    mSettingsListener.onSettings();
                } else {
                    // Any failure to start the Settings activity, such as no activity handling the
                    // intent, is printed and swallowed.
                    try {
                        Intent intent = new Intent(Settings.ACTION_SETTINGS);
                        getContext().startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });
    }

    public interface OnRefreshListener {
        void onRefresh();
    }

    public interface OnSettingsListener {
        void onSettings();
    }
}
