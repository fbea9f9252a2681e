/*
 * A bottom reading-menu panel that shows how far the reader is through the current chapter on a
 * seek bar, with previous/next chapter buttons and a JumpUndoWidget that shows the percentage and
 * chapter title. The host activity must be passed to init() before any click or touch reaches it.
 * Making the panel visible records the current page bookmark and loads the bar from the activity's
 * read progress. Releasing the bar jumps within the chapter and offers undo, and undo() jumps back
 * to that bookmark. Two posted runnables refresh the bar on the main looper afterwards.
 */
package com.fenrivex.ui.readr.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.util.Pair;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SeekBar;

import com.fenrivex.reader.R;
import com.fenrivex.ui.BookReadActivity;

import java.lang.ref.WeakReference;

import lib.common.flyer.reader.model.BookMarkInfo;
import lib.common.wr.WRRunnable;

/**
 * Acts as the click listener for both chapter buttons, the seek bar listener, and the undo
 * widget's callback, so every user action in this panel comes back to this class.
 */
public class ReadProgressWidget extends LinearLayout
        implements
        android.view.View.OnClickListener,
        android.widget.SeekBar.OnSeekBarChangeListener, JumpUndoWidget.JumpUndoCallback {
    /**
     * Its max is the rounded-up second value of getReadProgress(), and its progress is kept
     * between 0 and that max.
     */
    private SeekBar mSeekBar;

    /**
     * The page bookmark taken when the panel becomes visible; undo() jumps back to its offset, and
     * destroy() clears it.
     */
    private BookMarkInfo mMark;

    /**
     * Null until init() runs; the methods that call get() on it without a null check depend on
     * init() having run first.
     */
    private WeakReference<BookReadActivity> mWRActivity;

    private JumpUndoWidget mUndoWidget;

    /**
     * Set after a seek-bar release; undo() acts only while it is true and always clears it, so a
     * second undo does nothing until the next jump.
     */
    private boolean mClicked = false;

    private View mJumpLayout;

    private boolean mIsMenuShowing = false;

    /**
     * Posts to the main looper; destroy() removes everything pending and sets it to null.
     */
    private Handler mMainHandler;


    public ReadProgressWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initViews(context);
    }

    public ReadProgressWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
    }

    public ReadProgressWidget(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * Keeps the activity as a WeakReference, so holding this panel does not keep a finished
     * activity alive.
     */
    public void init(BookReadActivity mwActivity) {
        mWRActivity = new WeakReference<BookReadActivity>(mwActivity);
    }

    /**
     * Inflates the jump layout into this view and connects the seek bar, both chapter buttons and
     * the optional undo widget to this object.
     */
    private void initViews(Context context) {
        mMainHandler = new Handler(Looper.getMainLooper());
        LayoutInflater.from(context).inflate(R.layout.ss_read_menu_jump, this);
        mSeekBar = (SeekBar) findViewById(R.id.seekbar);
        mSeekBar.setOnSeekBarChangeListener(this);
        findViewById(R.id.btn_pre_chapter).setOnClickListener(this);
        findViewById(R.id.btn_next_chapter).setOnClickListener(this);
        mJumpLayout = findViewById(R.id.ss_read_menu_jump_bottom_layout);
        // A zero measure spec is UNSPECIFIED mode, so the bottom layout gets its natural measured
        // size before the first layout pass.
        mJumpLayout.measure(0, 0);
        mUndoWidget = (JumpUndoWidget) findViewById(R.id.v_jump_undo);
        // The undo widget may be absent from the layout, so its callback is registered only when
        // it is found.
        if (mUndoWidget != null) {
            mUndoWidget.setCallBack(this);
        }
    }

    /**
     * Removes all pending refresh and reset runnables, so none of them runs after teardown.
     */
    public void destroy() {
        if (null != mMainHandler) {
            mMainHandler.removeCallbacksAndMessages(null);
            mMainHandler = null;
        }
        mMark = null;
        if (mUndoWidget != null) {
            mUndoWidget.destroy();
        }
    }

    public void setMenuShowing(boolean menuShowing) {
        this.mIsMenuShowing = menuShowing;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.btn_pre_chapter:
            gotoChapter(false);
            break;
        case R.id.btn_next_chapter:
            gotoChapter(true);
            break;
        default:
            break;
        }
    }

    /**
     * The jump happens first, and the bar is reloaded by undoRunnable 200 ms later rather than at
     * once.
     */
    @Override
    public void undo() {
        if (mClicked) {
            BookReadActivity activity = mWRActivity.get();
            if (null != activity && !activity.isFinishing()) {
                activity.gotoPercentlyPositionInSameChapter(mMark.getOffset());
            }
            mMainHandler.postDelayed(undoRunnable, 200);
        }
        mClicked = false;
    }

    @Override
    public void autoRead() {
        BookReadActivity activity = mWRActivity.get();
        if (null != activity && !activity.isFinishing()) {
            activity.doStartAutoRead();
        }
    }

    public void hideUndo() {
    }

    /**
     * Reloads the bar and percentage from the activity's current progress and passes the reading
     * chapter title to the undo widget. The title is null when the activity is gone.
     */
    private static class ReadProgressWidgetRunnable extends WRRunnable<ReadProgressWidget> {

        public ReadProgressWidgetRunnable(ReadProgressWidget holder) {
            super(holder);
        }

        @Override
        public void run() {
            ReadProgressWidget holder = getWRObj();
            if (null == holder) {
                return;
            }
            BookReadActivity activity = null;
            if (null != holder.mWRActivity) {
                activity = holder.mWRActivity.get();
            }
            if (null != activity && !activity.isFinishing()) {
                Pair<Float, Float> ret = activity.getReadProgress();
                // Example: progress (12.3, 57.8) gives first 13 and second 58. A second of -3.2
                // becomes -3 and is raised to 0. A first of 70 against a second of 58 is lowered
                // to 58.
                int firstProgress = (int) Math.ceil(ret.first);
                int secondProgress = (int) Math.ceil(ret.second);
                secondProgress = secondProgress < 0 ? 0 : secondProgress;
                firstProgress = firstProgress > secondProgress ? secondProgress : firstProgress;
                holder.mSeekBar.setMax(secondProgress);
                holder.mSeekBar.setProgress(firstProgress);
                holder.setPercent(firstProgress);
            }

            String cataText = null;
            if (null != activity && !activity.isFinishing()) {
                cataText = activity.getReadingChapterTitle();
            }

            // initCataView is still called, with null text, when there is no live activity.
            if (null != holder.mUndoWidget) {
                holder.mUndoWidget.initCataView(cataText);
            }

        }

    }

    /**
     * Runs after a seek-bar release: it marks a jump as made and reloads the bar with
     * initSeekBar(false), which leaves the saved bookmark as it is.
     */
    private static class ResetSeekbarRunnable extends WRRunnable<ReadProgressWidget> {

        public ResetSeekbarRunnable(ReadProgressWidget holder) {
            super(holder);
        }

        @Override
        public void run() {
            ReadProgressWidget holder = getWRObj();
            if (null == holder) {
                return;
            }
            holder.mClicked = true;
            holder.initSeekBar(false);
        }

    }

    /**
     * Field initializers run after the LinearLayout super constructor returns and before
     * initViews, so both runnables exist before any listener can post them.
     */
    private ReadProgressWidgetRunnable undoRunnable = new ReadProgressWidgetRunnable(this);
    private final ResetSeekbarRunnable resetSeekBarRunnable = new ResetSeekbarRunnable(this);

    @Override
    public void setVisibility(int visibility) {
        // If there is no live activity, super is never called, so a request to show the panel is
        // dropped and the panel keeps its previous visibility. Other visibility values pass
        // straight through.
        if (View.VISIBLE == visibility) {
            if (initSeekBar(true) == false) {
                return;
            }
        }
        super.setVisibility(visibility);
    }

    /**
     * The bar is emptied and disabled first, so it stays at 0 and inactive if initSeekBar finds no
     * activity.
     */
    private void disableProgress() {
        mSeekBar.setProgress(0);
        mSeekBar.setEnabled(false);
    }

    /**
     * Returns false when the activity is missing or finishing. When mark is true, it also replaces
     * mMark with the current page bookmark, which becomes the undo target.
     */
    private boolean initSeekBar(boolean mark) {
        disableProgress();
        BookReadActivity activity = null;
        if (null != mWRActivity) {
            activity = mWRActivity.get();
        }
        if (null == activity || activity.isFinishing()) {
            return false;
        }
        String cataText = activity.getReadingChapterTitle();
        if (mark) {
            mMark = activity.getCurrentPageBookMark();
        }
        if (mUndoWidget != null) {
            mUndoWidget.initCataView(cataText);
        }
        mSeekBar.setEnabled(true);

        // init seekbar to current reading position
        Pair<Float, Float> ret = activity.getReadProgress();

        // Same clamping as in ReadProgressWidgetRunnable: round up, keep the max at 0 or above,
        // and keep progress at or below the max.
        int firstProgress = (int) Math.ceil(ret.first);
        int secondProgress = (int) Math.ceil(ret.second);
        secondProgress = secondProgress < 0 ? 0 : secondProgress;
        firstProgress = firstProgress > secondProgress ? secondProgress : firstProgress;
        mSeekBar.setMax(secondProgress);
        mSeekBar.setProgress(firstProgress);
        setPercent(firstProgress);
        return true;
    }

    /**
     * This is called for programmatic setProgress calls as well as user drags; only drags show the
     * undo button. The title shown is the activity's reading chapter, not the position being
     * dragged to.
     */
    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        setPercent(progress);
        if (mUndoWidget != null) {
            BookReadActivity activity = null;
            String cataText = null;
            if (null != mWRActivity) {
                activity = mWRActivity.get();
            }
            if (null != activity && !activity.isFinishing()) {
                cataText = activity.getReadingChapterTitle();
            }
            if (fromUser) {
                mUndoWidget.setVisibility(View.VISIBLE);
                mUndoWidget.showUndoButton();
            }
            mUndoWidget.initCataView(cataText);
        }
    }

    /**
     * Example: progress 13 with max 58 gives 22.413…, shown as "22.41%". A max of 0 shows "0.00%"
     * and avoids dividing by zero. String.format uses the default locale, so the decimal separator
     * can differ.
     */
    private void setPercent(int progress) {
        int max = mSeekBar.getMax();
        String strProgress = String.format("%1$.2f%%", max > 0 ? progress * 100.0f / max : 0f);
        if (mUndoWidget != null) {
            mUndoWidget.setPercent(strProgress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    /**
     * The jump happens only when the finger lifts, not while dragging.
     */
    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        stopped();
    }

    /**
     * The raw bar value is passed as the position within the chapter. The reset is posted with
     * zero delay, so it runs after this touch callback returns.
     */
    private void stopped() {
        BookReadActivity activity = mWRActivity.get();
        if (null != activity && !activity.isFinishing()) {
            activity.gotoPercentlyPositionInSameChapter(mSeekBar.getProgress());
        }
        mUndoWidget.showUndoButton();
        mClicked = true;
        mMainHandler.postDelayed(resetSeekBarRunnable, 0);
    }

    /**
     * Both directions ask the activity to change chapter and then call triggleMenu. The bar is not
     * reloaded here.
     */
    private void gotoChapter(boolean next) {
        if (next) {
            BookReadActivity activity = mWRActivity.get();
            if (null != activity && !activity.isFinishing()) {
                activity.nextChapter();
                activity.triggleMenu();
            }
        } else {
            BookReadActivity activity = mWRActivity.get();
            if (null != activity && !activity.isFinishing()) {
                activity.previousChapter(false);
                activity.triggleMenu();
            }
        }
    }
}
