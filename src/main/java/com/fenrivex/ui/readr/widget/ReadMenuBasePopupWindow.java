/*
 * Base popup for the reading menus: full width, wrap-content height, focusable, dismissed by
 * outside touches, with a transparent background and, by default, a bottom animation style. It
 * holds the activity only through a WeakReference plus the application context. It wraps the
 * content in a FrameLayout so that subclasses look up views with findChildView. Every show method
 * calls onShown after a successful show and prints any exception instead of throwing it.
 */
package com.fenrivex.ui.readr.widget;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.fenrivex.reader.R;
import com.fenrivex.ui.BookReadActivity;

import java.lang.ref.WeakReference;

public class ReadMenuBasePopupWindow extends PopupWindow {
	private FrameLayout mRootView;
	protected Context appContext;
	/**
	 * Weak, so the popup does not keep the activity alive; subclasses check for null and
	 * isFinishing before calling it.
	 */
	protected WeakReference<BookReadActivity> activityRef;

	public ReadMenuBasePopupWindow(BookReadActivity activity) {
		super(activity.getApplicationContext());
		activityRef = new WeakReference<BookReadActivity>(activity);
		// This runs inside the constructor, so a subclass override executes before the subclass's
		// own fields are set.
		if (isBottomAnimation())
			setAnimationStyle(R.style.bottom_popwin_ani_style);
		appContext = activity.getApplicationContext();
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setSoftInputMode(0x0010 /*WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE*/);
		setBackgroundDrawable(new ColorDrawable(activity.getResources().getColor(R.color.transparent)));
	}

	protected boolean isBottomAnimation() {
		return true;
	}

	/**
	 * Returns null until setContentView has run, so subclasses set their content before looking up
	 * views.
	 */
	protected View findChildView(int resId) {
		if (mRootView != null)
			return mRootView.findViewById(resId);
		return null;
	}

	@Override
	public void setContentView(View contentView) {
		// Each call builds a new wrapper around the given view, replacing any earlier root.
		mRootView = new FrameLayout(appContext);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView.setLayoutParams(params);
		FrameLayout.LayoutParams childParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
				FrameLayout.LayoutParams.WRAP_CONTENT);
		mRootView.addView(contentView, mRootView.getChildCount(), childParams);
		super.setContentView(mRootView);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// If the show throws, the exception is printed, onShown is skipped and the caller sees
		// nothing.
		try {
			super.showAsDropDown(anchor);
			onShown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		try {
			super.showAsDropDown(anchor, xoff, yoff);
			onShown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		try {
			super.showAsDropDown(anchor, xoff, yoff, gravity);
			onShown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		try {
			super.showAtLocation(parent, gravity, x, y);
			onShown();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hook called after each successful show; it does nothing by default.
	 */
	protected void onShown() {
	}

	/**
	 * Drops the application context and detaches the content views from the wrapper.
	 */
	public void onDestroy(){
		appContext = null;
		if(mRootView != null) mRootView.removeAllViews();
	}
	
}
