/*
 * Shows an empty-state panel on a white background with a message and a retry button, whose
 * children are inflated from a layout resource. Both constructors run init, which must finish
 * before any setter runs, since the setters write to the text views it looks up. A click on the
 * button calls the NetworkErrorLayout refresh listener, if one is set.
 */
package com.milevia.reader.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class EmptyViewLayout extends ConstraintLayout {
    TextView messageText;
    TextView refreshButton;
    private NetworkErrorLayout.OnRefreshListener mListener;

    public EmptyViewLayout(Context context) {
        super(context);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(Color.WHITE);
        LayoutInflater.from(context).inflate(R.layout.ll_empty_layout, this, true);
        messageText = findViewById(R.id.txt_msg);
        refreshButton = findViewById(R.id.btn_refresh);
        // The lambda reads mListener at click time, so a listener set after init still takes
        // effect; with none set, clicks do nothing.
        refreshButton.setOnClickListener(v -> {
            if (mListener != null){
                mListener.refresh();
            }
        });
    }

    public void setMessage(int res){
        messageText.setText(res);
    }

    public void setRefreshBtnTip(int res){
        refreshButton.setText(res);
    }

    public void setRefreshListener(NetworkErrorLayout.OnRefreshListener listener){
        mListener = listener;
    }

    /**
     * The String overloads go through XMViewUtil.setText, while the int overloads pass a string
     * resource id straight to TextView.setText.
     */
    public void setMessage(String msg){
        XMViewUtil.setText(messageText, msg);
    }

    public void setRefreshBtnTip(String msg){
        XMViewUtil.setText(refreshButton, msg);
    }

    public EmptyViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
