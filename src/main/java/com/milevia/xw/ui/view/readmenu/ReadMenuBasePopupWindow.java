/*
 * Base PopupWindow for the reading menus: full width, wrap height, focusable, closable by outside
 * touch, with a transparent background and a slide animation unless shouldAnimate says no. It
 * keeps the ReadActivity only through a WeakReference, so subclasses must null-check
 * activityRef.get(). setContentView wraps the given view in a FrameLayout root that findViewInRoot
 * searches, and each show method calls onPopupShown once the show succeeds.
 */
package com.milevia.xw.ui.view.readmenu;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.PopupWindow;

import com.milevia.reader.R;
import com.milevia.ui.ReadActivity;

import java.lang.ref.WeakReference;

public class ReadMenuBasePopupWindow extends PopupWindow {

	protected WeakReference<ReadActivity> activityRef ;
	private FrameLayout mRootView;
	protected Context context;

	public ReadMenuBasePopupWindow(ReadActivity readActivity) {
		super(readActivity.getApplicationContext());
		activityRef = new WeakReference<ReadActivity>(readActivity);
		// Called during construction, before any subclass field initialisers run, so an override
		// must not depend on subclass fields.
		if(shouldAnimate())
			setAnimationStyle(R.style.bottom_popwin_ani_style);
		context = readActivity.getApplicationContext();
		setTouchable(true);
		setFocusable(true);
		setOutsideTouchable(true);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		setBackgroundDrawable(new ColorDrawable(readActivity.getResources()
				.getColor(R.color.transparent)));
	}

	/**
	 * Returns null until setContentView has created the root.
	 */
	protected View findViewInRoot(int resId) {
		if (mRootView != null)
			return mRootView.findViewById(resId);
		return null;
	}
	
	/**
	 * Clears the context and the root's children; setContentView reads context, so it cannot be
	 * used after this.
	 */
	public void onDestroy(){
		context = null;
		if(mRootView != null)
			mRootView.removeAllViews();
	}

	@Override
	public void setContentView(View contentView) {
		// Builds the root from the application context stored in the constructor.
		mRootView = new FrameLayout(context);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView.setLayoutParams(params);
		FrameLayout.LayoutParams params1 = new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		mRootView.addView(contentView, mRootView.getChildCount(), params1);
		super.setContentView(mRootView);
	}

	@Override
	public void showAsDropDown(View anchor) {
		// A failing show is printed and swallowed, and onPopupShown is then skipped because it
		// follows the show inside the try.
		try{
				super.showAsDropDown(anchor);
			onPopupShown();
		} catch (Exception ex) { ex.printStackTrace();}
	}

	@Override
	public void showAtLocation(View parent, int gravity, int x, int y) {
		try{
				super.showAtLocation(parent, gravity, x, y);
			onPopupShown();
		} catch (Exception ex) { ex.printStackTrace();}
	}

	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff) {
		try{
				super.showAsDropDown(anchor, xoff, yoff);
			onPopupShown();
		} catch (Exception ex) { ex.printStackTrace();}
	}
	
	@Override
	public void showAsDropDown(View anchor, int xoff, int yoff, int gravity) {
		try{
				super.showAsDropDown(anchor, xoff, yoff, gravity);
			onPopupShown();
		} catch (Exception ex) { ex.printStackTrace();}
	}
	
	protected void onPopupShown() {
		// hook for subclasses, called after the popup is shown
	}

	protected boolean shouldAnimate(){
		return true ;
	}
}
