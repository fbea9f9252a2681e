/*
 * A loading panel that inflates a tip text view on a near-white background and is shown or hidden
 * by switching its own visibility.
 */
package com.milevia.reader.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

public class LoadingLayout extends ConstraintLayout {
    private TextView mTxtTip;

    private void init(Context context) {
        // An ARGB colour int: full alpha with each colour channel at 0xfe, just below pure white.
        setBackgroundColor(0xfffefefe);
        LayoutInflater.from(context).inflate(R.layout.common_load_layout, this, true);
        mTxtTip = findViewById(R.id.txt_tip);
    }

    public LoadingLayout(Context context) {
        super(context);
        init(context);
    }

    /**
     * GONE also removes the view from layout, so siblings take its space until show sets VISIBLE
     * again.
     */
    public void hide(){
        setVisibility(GONE);
    }

    public void setMessage(String msg){
        XMViewUtil.setText(mTxtTip, msg);
    }

    public void show(){
        setVisibility(VISIBLE);
    }

    public LoadingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
}
