/*
 * Drives the read menu's progress bar. It reads the reading position from the ReadActivity, which
 * it holds only through the weak reference set by init, and maps that position onto a SeekBar. It
 * shows the percentage and the current chapter name in the JumpUndoWidget. Releasing a drag jumps
 * the activity within the chapter, arms the undo flag and re-reads the real position on a later
 * main-loop turn. Undo jumps back to the bookmark captured when the bar was last shown, then
 * refreshes the bar 200 ms later. destroy drops the handler, the bookmark and the activity
 * reference.
 */
package com.milevia.xw.ui.view.readmenu;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.app.base.rom.AndroidP;
import com.app.base.wr.WRRunnable;
import com.milevia.db.BookMarkInfo;
import com.milevia.reader.R;
import com.milevia.ui.ReadActivity;

import java.lang.ref.WeakReference;

public class ReadProgressWidget extends LinearLayout implements
                                                     View.OnClickListener,
                                                     SeekBar.OnSeekBarChangeListener,
                                                     JumpUndoWidget.JumpUndoCallback{

    /**
     * Weak, so the widget does not keep the activity alive; each use re-fetches it and checks that
     * it is not destroyed.
     */
    private WeakReference<ReadActivity> mWRActivity;
    private SeekBar mSeekBar;
    private View mJumpLayout;
    /**
     * Bookmark of the page that was current when the bar was last made visible; undo() returns to
     * it.
     */
    private BookMarkInfo mMark;
    private JumpUndoWidget mUndoWidget;

    /**
     * Armed by a drag release or a reset; undo() acts only while it is true and then clears it, so
     * a second undo in a row does nothing.
     */
    private boolean mClicked = false;

    /**
     * Bound to the main looper, so posted runnables touch the views on the UI thread.
     */
    private Handler mMainHandler;

    private boolean mIsMenuShowing = false;


    /** 撤销跳转后刷新进度条和章节名 */
    private static class ReadProgressWidgetRunnable extends
                                                   WRRunnable<ReadProgressWidget>{

        public ReadProgressWidgetRunnable(ReadProgressWidget obj) {
            super(obj);
        }

        @Override
        public void run() {
            // If getWRObj yields null, nothing is refreshed.
            ReadProgressWidget obj = getWRObj();
            if( obj != null ){
                ReadActivity activity = null;
                if( obj.mWRActivity != null ){
                    activity = obj.mWRActivity.get();
                }

                if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                    Pair<Float, Float> value = activity.getReadProgress();
                    // Both values are rounded up and clamped, so a position of 12.3 of 99.6
                    // becomes 13 of 100, and a negative total becomes 0 with progress capped at 0.
                    int progress = (int) Math.ceil(value.first);
                    int max = (int) Math.ceil(value.second);

                    if (max < 0) {
                        max = 0;
                    }
                    if (progress > max) {
                        progress = max;
                    }

                    obj.mSeekBar.setMax(max);
                    obj.mSeekBar.setProgress(progress);
                    obj.setPercent(progress);
                }

                // Stays null when the activity is gone, and initCataView is still called with that
                // null name.
                String curChapName = null;
                if (activity != null && !AndroidP.isActivityDestroyed(activity)) {
                    curChapName = activity.getReadingChapter();
                }

                if (obj.mUndoWidget != null) {
                    obj.mUndoWidget.initCataView(curChapName);
                }
            }
        }

    }

    /**
     * Posted by undo() with a 200 ms delay so the bar is re-read after the jump back.
     */
    private ReadProgressWidgetRunnable undoRunnable = new ReadProgressWidgetRunnable(
            this);

    /**
     * Posted by stopped() after a drag; it calls initSeekBar(false), so the undo bookmark keeps
     * the pre-drag page.
     */
    private final ResetSeekbarRunnable resetSeekBarRunnable = new ResetSeekbarRunnable(
            this);

    private static class ResetSeekbarRunnable extends
                                             WRRunnable<ReadProgressWidget>{

        public ResetSeekbarRunnable(ReadProgressWidget obj) {
            super(obj);
        }

        @Override
        public void run() {
            ReadProgressWidget obj = getWRObj();
            if( obj != null ){
                // Re-arms undo, because the reset may run after other code has cleared the flag.
                obj.mClicked = true;
                obj.initSeekBar(false);
            }
        }

    }

    public ReadProgressWidget(Context context, AttributeSet attrs,
            int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews( context );
    }

    public ReadProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews( context );
    }

    public ReadProgressWidget(Context context) {
        super(context);
        initViews(context);
    }


    @Override
    public void setVisibility(int visibility) {
        // Showing first reloads the bar and takes a fresh bookmark; if the activity is missing or
        // destroyed, the call returns without changing visibility, while hiding always goes
        // through.
        if( visibility == View.VISIBLE ){
            if( !initSeekBar(true) ){
                return;
            }
        }

        super.setVisibility(visibility);
    }

    private void disableProgress(){
        mSeekBar.setProgress(0);
        mSeekBar.setEnabled(false);
    }

    /** 返回 false 表示有错 */
    private boolean initSeekBar(boolean calMarkInfo) {
        // Disabled and zeroed first, so on the failure paths the bar stays inert at 0.
        disableProgress();

        ReadActivity activity = null;
        if( mWRActivity != null ){
            activity = mWRActivity.get();
        }

        if( activity == null || AndroidP.isActivityDestroyed(activity) ){
            return false;
        }

        String readingChapter = activity.getReadingChapter();//获取当前所阅读的页面，作为SeekBar中间显示的文字

        // Only the show path passes true; the post-drag reset passes false so the bookmark still
        // points to where the drag started.
        if( calMarkInfo ){
            mMark = activity.getCurrentPageBookMark();
        }

        if (mUndoWidget != null) {
            mUndoWidget.initCataView(readingChapter);
        }

        mSeekBar.setEnabled(true);
        Pair<Float, Float> readProgress = activity.getReadProgress();
        // Same rounding and clamping as the undo refresh, for example 0.4 of 250.2 gives 1 of 251.
        int cur = (int) Math.ceil(readProgress.first);
        int total = (int) Math.ceil(readProgress.second);
        if (total < 0) {
            total = 0;
        }
        if (cur > total) {
            cur = total;
        }

        mSeekBar.setMax(total);
        mSeekBar.setProgress(cur);
        setPercent(cur);

        return true;
    }

    private void initViews(Context context) {
        mMainHandler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.ft_read_menu_jump, this);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);

        findViewById(R.id.btn_pre_chapter).setOnClickListener(this);
        findViewById(R.id.btn_next_chapter).setOnClickListener(this);

        mJumpLayout = findViewById(R.id.read_menu_jump_bottom_layout);
        // A measure spec of 0 means UNSPECIFIED, so the jump layout gets its wanted size before
        // any layout pass.
        mJumpLayout.measure(0, 0);
        mUndoWidget = (JumpUndoWidget) findViewById(R.id.v_jump_undo);
        if (mUndoWidget != null) {
            mUndoWidget.setCallBack(this);
        }
    }

    private void setPercent(int value) {
        if (mUndoWidget != null) {
            int max = mSeekBar.getMax();
            // The percentage is taken from the bar's own max: 37 of 148 formats as "25.00%", and a
            // max of 0 gives "0.00%" instead of a division by zero.
            float per = max > 0 ? value * 100f / max : 0f;
            String str = String.format("%1$.2f%%", per);
            mUndoWidget.setPercent(str);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_next_chapter:
            gotoChapter(true);
            break;

        case R.id.btn_pre_chapter:
            gotoChapter(false);
            break;
        }
    }

    private void gotoChapter(boolean next) {
        if (next) {
            ReadActivity activity = mWRActivity.get();
            if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                activity.nextChapter();
                // After switching chapter, the menu is toggled through triggleMenu.
                activity.triggleMenu();
            }
        } else {
            ReadActivity activity = mWRActivity.get();
            if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                activity.previousChapter(false);
                activity.triggleMenu();
            }
        }
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
            boolean fromUser) {
        // Runs for user drags and for setProgress calls alike; only the user case below reveals
        // the undo widget and its button.
        setPercent(progress);

        if (mUndoWidget != null) {
            ReadActivity activity = null;
            if( mWRActivity != null ){
                activity = mWRActivity.get();
            }
            String curChapName = null;
            if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                curChapName = activity.getReadingChapter();
            }
            if (fromUser) {
                mUndoWidget.setVisibility(View.VISIBLE);
                mUndoWidget.showUndoButton();
            }

            mUndoWidget.initCataView(curChapName);
        }

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        stopped();
    }

    public void hideUndo() {
    }

    private void stopped() {
        ReadActivity activity = mWRActivity.get();
        if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
            // The bar's progress is passed in the same units that getReadProgress reported as its
            // max.
            activity.gotoPercentlyPositionInSameChapter(mSeekBar.getProgress());
        }

        if (mUndoWidget != null) {
            mUndoWidget.showUndoButton();
        }

        mClicked = true;
        if( mMainHandler != null && resetSeekBarRunnable != null ){
            // A zero delay still defers the reset until the current message finishes, so the bar
            // re-reads the position after the activity has handled the jump.
            mMainHandler.postDelayed(resetSeekBarRunnable, 0);
        }
    }

    @Override
    public void autoRead() {
        ReadActivity activity = mWRActivity.get();
        if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
            activity.doStartAutoRead();
        }
    }

    @Override
    public void undo() {
        // Undo works only once per drag or reset; it jumps to mMark and schedules the bar refresh.
        if (mClicked) {
            ReadActivity activity = mWRActivity.get();
            if( activity != null && !AndroidP.isActivityDestroyed(activity) ){
                activity.gotoPositionInSameChapter(mMark);
            }
            mMainHandler.postDelayed(undoRunnable, 200);
        }
        mClicked = false;
    }

    public void init(ReadActivity act) {
        // Must be called before the chapter buttons, the drag release or undo can reach the
        // activity.
        mWRActivity = new WeakReference<ReadActivity>(act);
    }

    public void setMenuShowing(boolean isShowing) {
        mIsMenuShowing = isShowing;
    }

    public void destroy() {
        if (mMainHandler != null) {
            // A null token removes every pending runnable and message, including both refresh
            // runnables.
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        mMark = null;
        if (mUndoWidget != null) {
            mUndoWidget.destroy();
        }
        mWRActivity = null;
    }
}
