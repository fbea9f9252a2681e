/*
 * A bar that shows a label and a progress text and forwards taps on its undo and auto-read buttons
 * to a JumpUndoCallback. The undo button hides itself after each tap and is shown again only
 * through showUndoButton. Taps made before setCallBack or after destroy only change visibility,
 * since both actions check for a null callback.
 */
package com.milevia.xw.ui.view.readmenu;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.milevia.reader.R;

/**
 * Read progress bar with jump undo and auto-read buttons
 */

public class JumpUndoWidget extends LinearLayout implements View.OnClickListener {
    private JumpUndoCallback mCallback;
    private TextView mCataTv;
    private TextView mPercentTv;

    public JumpUndoWidget(Context context) {
        super(context);
        initView(context);
    }

    public JumpUndoWidget(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public JumpUndoWidget(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ft_wgt_read_progress_undo_layout, this);
        findViewById(R.id.read_menu_jump_undo).setOnClickListener(this);
        mCataTv = (TextView) findViewById(R.id.read_menu_jump_cate);
        mPercentTv = (TextView) findViewById(R.id.tv_mark);
        findViewById(R.id.txt_auto_read).setOnClickListener(this);
    }

    public void destroy() {
        mCallback = null;
    }

    public void initCataView(String cataName) {
        // An empty or null name removes the label from layout (GONE) instead of showing blank
        // text.
        if (TextUtils.isEmpty(cataName)) {
            mCataTv.setVisibility(GONE);
        } else {
            mCataTv.setVisibility(VISIBLE);
            mCataTv.setText(cataName);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.read_menu_jump_undo) {
            if (mCallback != null) {
                mCallback.undo();
            }
            // The button is hidden whether or not a callback is set; showUndoButton is the only
            // call here that makes it visible again.
            v.setVisibility(INVISIBLE);
        } else if (id == R.id.txt_auto_read) {
            if (mCallback != null) {
                mCallback.autoRead();
            }
        }
    }

    public void setCallBack(JumpUndoCallback callback) {
        this.mCallback = callback;
    }

    public void setPercent(String percentValue) {
        mPercentTv.setText(percentValue);
    }

    public void showUndoButton() {
        findViewById(R.id.read_menu_jump_undo).setVisibility(View.VISIBLE);
    }

    public interface JumpUndoCallback {
        public void undo();

        public void autoRead();
    }
}
