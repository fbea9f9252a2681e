/*
 * Lets the user drag the layout's content sideways to dismiss it, using a ViewDragHelper whose
 * callback limits motion to the horizontal range from 0 to the layout width. Touch events flow
 * through onInterceptTouchEvent and onTouchEvent into the helper. On release the callback picks a
 * target edge, and computeScroll drives the settle animation frame by frame. The listener's
 * slidOut fires only when a settle toward the right edge ends. Sliding needs a listener to be set
 * and sliding to be enabled. Detaching drops both the helper and the listener, so the listener
 * must be set again after reattaching.
 */
package com.milevia.xw.ui.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;

import androidx.customview.widget.ViewDragHelper;

import com.app.base.utils.AndroidUtils;

public class SlidingBackLayout extends LinearLayout {

    /**
     * A sensitivity of 1 keeps the helper's default touch slop before a drag is recognised.
     */
    private static final float TOUCH_SLOP_SENSITIVITY = 1.f;

    private static final String TAG = SlidingBackLayout.class.getSimpleName();
    private boolean mSlidEnabled = true;
    private ViewDragHelper mDragHelper;
    private int mDragRange;
    /**
     * Set when a release chose the right edge; computeScroll consumes it once the settle finishes.
     */
    private boolean mToFinish;
    private SlidingListener mListener;

    public SlidingBackLayout(Context context) {
        this(context, null, 0);
        init();
    }

    public SlidingBackLayout(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        init();
    }

    public SlidingBackLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    /**
     * Raw Y of the last down, up or cancel event, used to spot vertical gestures.
     */
    private float moveY = 0F;

    private void init() {
        mToFinish = false;
        mDragHelper = ViewDragHelper.create(this, TOUCH_SLOP_SENSITIVITY, new ViewDragHelper.Callback() {
            @Override
            public boolean tryCaptureView(View view, int i) {
                // Any child can be captured; each new capture clears a pending finish, hides the
                // soft keyboard and reports startSlide.
                mToFinish = false;
                AndroidUtils.hideInputMothed(getContext(), SlidingBackLayout.this);
                if (mListener != null) {
                    mListener.startSlide();
                }
                return true;
            }

            @Override
            public int clampViewPositionVertical(View child, int top, int dy) {
                return 0;
            }

            @Override
            public int clampViewPositionHorizontal(View child, int left, int dx) {
                // Keeps the child between 0 and mDragRange, so it can only move right of its start
                // and no further than the layout width; the vertical clamp above pins its top at
                // 0.
                if (left < 0) {
                    left = 0;
                } else if (left > mDragRange) {
                    left = mDragRange;
                }
                return left;
            }

            @Override
            public int getViewHorizontalDragRange(View child) {
                return mDragRange;
            }

            @Override
            public int getViewVerticalDragRange(View child) {
                return 0;
            }

            @Override
            public void onEdgeDragStarted(int edgeFlags, int pointerId) {
                super.onEdgeDragStarted(edgeFlags, pointerId);
            }

            @Override
            public void onViewPositionChanged(View changedView, int left, int top, int dx, int dy) {
                super.onViewPositionChanged(changedView, left, top, dx, dy);
            }

            @Override
            public void onViewReleased(View releasedChild, float xvel, float yvel) {
                super.onViewReleased(releasedChild, xvel, yvel);
                // Returning to the start needs both a release slower than 1000 px/s and less than
                // half the width dragged. For example, with a 1080 px range, left 400 at 300 px/s
                // settles back to 0, while left 600, or any speed of 1000 or more, slides out to
                // 1080.
                if (xvel < 1000 && releasedChild.getLeft() < mDragRange * 0.5) {
                    mToFinish = false;
                    mDragHelper.settleCapturedViewAt(0, 0);
                    invalidate();
                } else {
                    mToFinish = true;
                    mDragHelper.settleCapturedViewAt(mDragRange, 0);
                    invalidate();
                }
            }
        });
    }

    @Override
    public void computeScroll() {
        // While the helper is still settling, keep requesting frames; the first frame after a
        // settle to the right edge ends reports slidOut once and clears the flag.
        if (mDragHelper.continueSettling(true)) {
            invalidate();
        } else if (mToFinish) {
            mToFinish = false;
            if (mListener != null) {
                mListener.slidOut();
            }
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (mDragHelper == null) {
            init();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // onAttachedToWindow rebuilds the helper when it is null; the listener stays null until
        // set again, which keeps sliding off.
        mDragHelper = null;
        mListener = null;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                moveY = ev.getRawY();
                break;
            case MotionEvent.ACTION_MOVE:
                // A vertical move of 10 px or more from the down point cancels any drag and leaves
                // the gesture to children, so vertical scrolling inside still works.
                if (Math.abs(moveY - ev.getRawY()) >= 10) {
                    mDragHelper.cancel();
                    return false;
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                moveY = ev.getRawY();
                break;
            case MotionEvent.ACTION_UP:
                moveY = ev.getRawY();
                break;
        }
        if (!mSlidEnabled || mListener == null || mListener.isIntercepted()) {
            return false;
        } else {
            try {
                // An exception from the helper is printed and treated as no interception.
                return mDragHelper.shouldInterceptTouchEvent(ev);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The drag range is the full width; it is 0 until the first size change, which keeps the
        // child pinned at left 0.
        mDragRange = getMeasuredWidth();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When sliding is active, every event is consumed and fed to the helper, even if the
        // helper throws.
        if (!mSlidEnabled || mListener == null || mListener.isIntercepted()) {
            return super.onTouchEvent(event);
        } else {
            try {
                mDragHelper.processTouchEvent(event);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

    @Override
    public void requestDisallowInterceptTouchEvent(boolean disallowIntercept) {
        super.requestDisallowInterceptTouchEvent(disallowIntercept);
    }

    public void setSlidingListener(SlidingListener listener) {
        mListener = listener;
    }

    public void setSlidEnabled(boolean enabled) {
        this.mSlidEnabled = enabled;
    }

    public interface SlidingListener {
        void startSlide();

        boolean isIntercepted();

        void slidOut();
    }
}
