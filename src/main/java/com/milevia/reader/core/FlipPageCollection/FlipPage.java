/*
 * Base type for page-flip animations: subclasses take touch events in onDown, onScroll and onUp,
 * paint a frame from the previous and next page bitmaps in onDraw, and report events through the
 * callback.
 */
package com.milevia.reader.core.FlipPageCollection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Scroller;

public abstract class FlipPage {
	protected Scroller scroller;
	// 当前页的索引
	protected int pageIndex = -1;
	// 事件对象
	protected FlipPageCallBack callBack;
	// 屏幕高宽
	protected int screenWidth;
	protected int screenHeight;

	protected boolean flipNextPage = true;
	/**
	 * Volatile so that a change made on one thread is seen on another.
	 */
	protected volatile boolean running = false;
	protected boolean flipping = false;

	/**
	 * Stops any scroller animation and drops the callback, so no further events reach it.
	 */
	public void clear() {
		if (scroller != null) {
			scroller.abortAnimation();
		}
		scroller = null;
		callBack = null;
	}

	public void setCallBack(FlipPageCallBack callBack) {
		this.callBack = callBack;
	}

	public abstract void onDown(float x, float y);
	public abstract void onScroll(float x, float y);
	public abstract void onUp(float x, float y);
	public abstract void onDraw(Canvas canvas, Bitmap bitmapPre, Bitmap bitmapNext);

	public abstract void setScreenSize(int screenWidth, int screenHeight);

	public abstract void setFlipNextPage(boolean flipNextPage);

	public abstract void autoFlipNextPage();
	public abstract void autoFlipBackPage();
	public abstract void stopAnimation();

}
