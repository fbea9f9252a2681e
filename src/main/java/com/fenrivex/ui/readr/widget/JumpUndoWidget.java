/*
 * Inflates a small reading-page panel holding an undo button, an auto-read button, a chapter-name
 * label and a percent label, and forwards the two button clicks to the JumpUndoCallback set
 * through setCallBack. Pressing undo hides that button until showUndoButton makes it visible
 * again, so the owner calls showUndoButton after each jump it wants to make undoable. After
 * destroy drops the callback, clicks only change visibility.
 */
package com.fenrivex.ui.readr.widget;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrivex.reader.R;

/**
 * 阅读页点击进度条弹出的菜单
 */

public class JumpUndoWidget extends LinearLayout implements View.OnClickListener {
    private TextView mPercentTv;
    private TextView mCataTv;
    /**
     * Null until setCallBack is called and again after destroy; onClick checks it before each
     * call.
     */
    private JumpUndoCallback mCallback;

    public void setCallBack(JumpUndoCallback callBack) {
        this.mCallback = callBack;
    }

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

    /**
     * Shared by all three constructors; the click listeners and the TextView lookups only work
     * because the layout is inflated into this view first.
     */
    private void initView(Context context) {
        LayoutInflater.from(context).inflate(R.layout.ss_wgt_read_progress_undo_layout, this);
        findViewById(R.id.read_menu_jump_undo).setOnClickListener(this);
        mCataTv = (TextView) findViewById(R.id.read_menu_jump_cate);
        mPercentTv = (TextView) findViewById(R.id.tv_mark);
        findViewById(R.id.txt_auto_read).setOnClickListener(this);
    }

    /**
     * A null or empty name hides the label with GONE so it takes no space, and any other name
     * shows it.
     */
    public void initCataView(String name) {
        if(TextUtils.isEmpty(name)){
            mCataTv.setVisibility(GONE);
        } else {
            mCataTv.setVisibility(VISIBLE);
            mCataTv.setText(name);
        }
    }

    public void setPercent(String percent) {
        mPercentTv.setText(percent);
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.read_menu_jump_undo: {
                if (mCallback != null) {
                    mCallback.undo();
                }
                // INVISIBLE rather than GONE keeps the button's space in the layout, so the rest
                // of the panel does not move when it disappears.
                v.setVisibility(View.INVISIBLE);
                break;
            }
            case R.id.txt_auto_read: {
                if (mCallback != null) {
                    mCallback.autoRead();
                }
            }

        }
    }


    /**
     * 显示撤销按钮
     */
    public void showUndoButton() {
        findViewById(R.id.read_menu_jump_undo).setVisibility(View.VISIBLE);
    }


    public void destroy() {
        this.mCallback = null;
    }

    public interface JumpUndoCallback {
        void undo();

        void autoRead();
    }
}
