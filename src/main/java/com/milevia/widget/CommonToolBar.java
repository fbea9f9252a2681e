/*
 * A bottom bar with favourite, rate-up and rate-down buttons bound to one IRateObject and an
 * OnItemListener through setData. Clicks hand the actual change to the listener. For votes, the
 * bar then reads the selected state and count back from the IRateObject, so the display changes
 * only if the listener updated that object. Voting is one-shot: once either vote is recorded, both
 * rate buttons show a toast and do nothing else.
 */
package com.milevia.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.app.base.utils.ContentUtils;
import com.milevia.reader.R;
import com.milevia.xw.ui.util.ToastUtil;

public class CommonToolBar extends LinearLayout {

    /**
     * Assigned only in setData; before that they are null, and XMViewUtil.setText(TextView,
     * String) returns without doing anything for a null view.
     */
    private TextView txtRateUp;
    private TextView txtRateDown;
    private IRateObject mData;
    /**
     * Package-private and replaced on each setData call; while it is null, the favourite and
     * rate-up taps do nothing.
     */
    OnItemListener itemListener;

    public CommonToolBar(Context context) {
        super(context);
        init(context);
    }

    public CommonToolBar(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.xw_common_item_bottom_bar, this);
        // Replaced by an equivalent handler in setData, so this one only applies before data is
        // bound.
        findViewById(R.id.txt_fav).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    boolean b = itemListener.doFav(mData);
                    v.setSelected(b);
                }
            }
        });
        findViewById(R.id.txt_rateup).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    // The rate-down check comes first, so if the object somehow reports both
                    // votes, the toast says the user has already rated down.
                    if (mData.hasRateDown()) {
                        ToastUtil.showToast(getResources().getString(R.string.xw_hint_has_rate_down));
                        return;
                    } else if (mData.hasRateUp()) {
                        ToastUtil.showToast(getResources().getString(R.string.xw_hint_has_rate_up));
                        return;
                    }
                    itemListener.doRateUp(mData);
                    // The selected state is re-read from mData rather than taken from doRateUp's
                    // return value.
                    v.setSelected(mData.hasRateUp());
                    XMViewUtil.setText(txtRateUp, ContentUtils.formatNumber(mData.Rateup()));
                }
            }
        });
        findViewById(R.id.txt_ratedown).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unlike rate-up, this handler checks the existing votes before it checks whether
                // a listener is set.
                if (mData.hasRateDown()) {
                    ToastUtil.showToast(getResources().getString(R.string.xw_hint_has_rate_down));
                    return;
                } else if (mData.hasRateUp()) {
                    ToastUtil.showToast(getResources().getString(R.string.xw_hint_has_rate_up));
                    return;
                }
                if (itemListener != null) {
                    itemListener.doRateDown(mData);
                    v.setSelected(mData.hasRateDown());
                    // The count shown is mData.RateDown() after the listener call, so the listener
                    // must have incremented it for the number to change.
                    XMViewUtil.setText(txtRateDown, ContentUtils.formatNumber(mData.RateDown()));
                }
            }
        });
    }


    /**
     * Binds the object and listener and refreshes the favourite selection, both vote selections
     * and both counts. It must run before the rate buttons are tapped, because their handlers read
     * mData.
     */
    public void setData(IRateObject data, OnItemListener listener) {
        itemListener = listener;
        mData = data;
        // The favourite's initial state comes from hasFaved(); after a tap it follows doFav's
        // return value instead.
        findViewById(R.id.txt_fav).setSelected(mData.hasFaved());
        findViewById(R.id.txt_fav).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (itemListener != null) {
                    boolean b = itemListener.doFav(mData);
                    v.setSelected(b);
                }
            }
        });
        txtRateUp = findViewById(R.id.txt_rateup);
        txtRateUp.setSelected(mData.hasRateUp());
        txtRateDown = findViewById(R.id.txt_ratedown);
        txtRateDown.setSelected(mData.hasRateDown());
        XMViewUtil.setText(txtRateUp, ContentUtils.formatNumber(mData.Rateup()));
        XMViewUtil.setText(txtRateDown, ContentUtils.formatNumber(mData.RateDown()));
    }

    public CommonToolBar(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Rateup() and RateDown() supply the counts shown on the buttons, while hasRateUp() and
     * hasRateDown() drive the selected state and the one-vote rule.
     */
    public interface IRateObject {
        boolean hasFaved();

        boolean hasRateUp();

        boolean hasRateDown();

        int Rateup();

        int RateDown();

        void setRateUp();

        void setRateDown();
    }

    /**
     * Only doFav's boolean result drives the view. After doRateUp or doRateDown, the bar reads the
     * state back from the IRateObject.
     */
    public interface OnItemListener {
        boolean doFav(IRateObject o);
        boolean doRateUp(IRateObject o);
        boolean doRateDown(IRateObject o);
        void doShare(IRateObject o);
    }
}
