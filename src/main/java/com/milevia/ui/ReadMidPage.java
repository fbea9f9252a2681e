/*
 * Shows a loaded ad in the middle of reading, with a continue label that stays disabled through a
 * countdown. addAdView places the ad in the container and starts a main-thread handler that ticks
 * every 300 ms. Each tick rewrites the label with the seconds left and one to three trailing dots;
 * once the cold time has passed, the label is enabled, and tapping it calls
 * ReadActivity.continueRead. onDestroy stops the ticks and drops the activity and the handler, so
 * no method that uses the handler may run after it.
 */
package com.milevia.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

import org.mx.ad.v2.FeedTemplateAdView;

public class ReadMidPage extends FrameLayout {
    private int adPos;
    private TextView tvContinueRead;
    private FrameLayout adContainer;
    private int maxColdTime;
    private ReadActivity readActivity;

    /**
     * timeCount and tickTime live inside the handler and persist between ticks. A message with
     * what 0, or any message after a finished countdown (timeCount 0), restarts the count.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        private int timeCount = 0;
        private long tickTime = System.currentTimeMillis();

        @Override
        public void handleMessage(@NonNull Message msg) {
            if (timeCount == 0 || msg.what == 0) {
                timeCount = 0;
                // tickTime is backdated by 300 ms because the first tick is posted 300 ms after
                // the start. With a 5 s cold time, the first tick computes (5000 - 300) / 1000 = 4
                // seconds left.
                tickTime = System.currentTimeMillis() - 300;
            }
            // Clears any other pending tick, so only one countdown chain runs even if a new start
            // is posted mid-count.
            removeCallbacksAndMessages(null);

            timeCount++;
            // timeCount values 1, 2 and 3 give mod 1, 2 and 0, so the label shows two dots, then
            // three, then one, and repeats.
            int mod = timeCount % 3;
            long offset = System.currentTimeMillis() - tickTime;
            // Integer division floors, and the shown value never drops below 1. At 4700 ms elapsed
            // of 5000, (5000 - 4700) / 1000 = 0, which is shown as 1.
            int leftSecond = (int) Math.max(1L, (maxColdTime * 1000 - offset) / 1000);

            switch (mod) {
                case 0:
                    XMViewUtil.setText(tvContinueRead, "载入中(" + leftSecond + ")秒.");
                    break;
                case 1:
                    XMViewUtil.setText(tvContinueRead, "载入中(" + leftSecond + ")秒..");

                    break;
                case 2:
                    XMViewUtil.setText(tvContinueRead, "载入中(" + leftSecond + ")秒...");

                    break;
            }
            // With a cold time of 0, the very first tick lands here and enables the label after
            // about 300 ms.
            if(System.currentTimeMillis() - tickTime >= maxColdTime * 1000){
                timeCount = 0;
                tickTime = 0;
                XMViewUtil.setText(tvContinueRead, "继续阅读");
                tvContinueRead.setEnabled(true);
            }else {
                sendEmptyMessageDelayed(1, 300);
            }
        }
    };

    public ReadMidPage(@NonNull Context context) {
        super(context);
        init();
    }

    public ReadMidPage(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ReadMidPage(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }


    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.reading_loading_layout, this);
        adContainer = findViewById(R.id.ad_container);
        tvContinueRead = findViewById(R.id.tv_continue);
        tvContinueRead.setOnClickListener(v -> {
            if (readActivity != null) {
                readActivity.continueRead(adPos);
            }
        });
    }

    public void addAdView(ReadActivity readActivity, FeedTemplateAdView templateAdView, int adPos, int color, int coldTime) {
        this.readActivity = readActivity;
        this.maxColdTime = coldTime;
        setTag(adPos);
        // Stops a countdown left from a previous ad before a new one can start.
        this.handler.removeCallbacksAndMessages(null);
        // If the ad has not loaded, nothing is shown and the label keeps its current text and
        // enabled state.
        if (templateAdView.hasLoaded()) {
            // A view can have only one parent, so the ad is detached from its old parent before
            // being added here.
            if (templateAdView.getParent() != null) {
                ((ViewGroup) templateAdView.getParent()).removeView(templateAdView);
            }
            adContainer.removeAllViews();
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            templateAdView.render();
            adContainer.addView(templateAdView, params);
            setBackgroundColor(color);
            this.tvContinueRead.setEnabled(false);
            handler.sendEmptyMessageDelayed(0, 300);
            // Until the first tick, the label shows the full cold time in seconds.
            XMViewUtil.setText(tvContinueRead, "载入中(" + this.maxColdTime + ")秒.");
        }
    }

    public void onDestroy() {
        readActivity = null;
        adContainer.removeAllViews();
        handler.removeCallbacksAndMessages(null);
        handler = null;
    }
}
