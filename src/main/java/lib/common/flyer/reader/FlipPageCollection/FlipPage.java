/*
 * Base for page-turn effects. It holds the screen size, flip direction, animation flags, a
 * Scroller and the callback that subclasses use to request a repaint, a page back or completion.
 * It declares the drawing, sizing, touch and auto-flip hooks that each effect implements.
 */
package lib.common.flyer.reader.FlipPageCollection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Scroller;

import lib.common.flyer.reader.reader.FlipPageCollection.FlipPageCallBack;

public abstract class FlipPage {
	protected Context context;
	protected int pageIndex = -1;
	protected int screenWidth;
	protected int screenHeight;
	protected boolean flipToNext = true;
	/**
	 * volatile because HorizontalFlipPage reads and clears it on executor threads as well as in
	 * its touch handlers.
	 */
	protected volatile boolean animating = false;
	protected boolean scrolling = false;
	protected Scroller scroller;
	protected FlipPageCallBack callBack;

	public void setCallBack(FlipPageCallBack callBack) {
		this.callBack = callBack;
	}

	public abstract void onDraw(Canvas canvas, Bitmap currBm, Bitmap nextBm);

	public abstract void setScreenSize(int screenWidth, int screenHeight);

	public abstract void setFlipNextPage(boolean flipNext);

	public abstract void autoFlipNextPage();

	public abstract void autoFlipBackPage();

	public abstract void onDown(float x, float y);

	public abstract void onScroll(float x, float y);

	public abstract void onUp(float x, float y);

	public abstract void stopAnimation();

}
