/*
 * A network-error panel that shows a fixed error hint and two buttons. Refresh calls the
 * registered OnRefreshListener, if any, and settings opens the system settings screen. The
 * listener interface declared here is also used by EmptyViewLayout.
 */
package com.milevia.reader.widget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milevia.reader.R;
import com.milevia.ui.XApp;

public class NetworkErrorLayout extends ConstraintLayout {
    private OnRefreshListener mListener;

    public NetworkErrorLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.net_error_layout, this, true);
        TextView textView = findViewById(R.id.txt_tip);
        textView.setText(R.string.str_hint_network_error);

        findViewById(R.id.btn_refresh).setOnClickListener(v -> {
            if (mListener != null) mListener.refresh();
        });
        // The intent is started through XApp.getInstance() rather than this view's context, with
        // FLAG_ACTIVITY_NEW_TASK so it can start from a context that is not an activity. Any
        // exception, such as no activity matching the action, is caught and only printed.
        findViewById(R.id.btn_setting).setOnClickListener(v -> {
            try{
                Intent intent = new Intent("android.settings.SETTINGS");
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                XApp.getInstance().startActivity(intent);
            }catch (Exception e){
                e.printStackTrace();
            }
        });
    }

    public void setRefreshListener(OnRefreshListener listener){
        mListener = listener;
    }

    public NetworkErrorLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Single-method callback for the refresh button; EmptyViewLayout takes the same type for its
     * own retry button.
     */
    public interface OnRefreshListener{
        void refresh();
    }
}
