/*
 * Horizontal slide transition driven by touch. onDown records the start x, and onScroll moves posX
 * with the finger, clamped to one direction. onUp either completes the flip or snaps back.
 * Completion runs on an executor thread that steps a Scroller, copies its x into posX and requests
 * repaints until the scroll ends or animating is cleared. onDraw places the two bitmaps side by
 * side at posX with a dashed divider. stepFlip and claimFinish share the object lock with onDown
 * and stopAnimation, so a new touch or a stop cancels a running slide, and finish is reported only
 * by a run that still sees animating set.
 */
package lib.common.flyer.reader.FlipPageCollection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Region;
import android.widget.Scroller;

import com.fenrivex.reader.XApp;

public class HorizontalFlipPage extends FlipPage {
	private float posX = 0;
	private float startPosX = 0;
	private float flipPageMaxX = 0;
	protected int animationDuration = 1000;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int fontColor;

	public HorizontalFlipPage(Context con, int id, int fontColor, int w, int h) {
		this.context = con;
		this.pageIndex = id;
		this.fontColor = fontColor;
		this.screenWidth = w;
		this.screenHeight = h;
		// The drag distance needed to commit a flip is a tenth of the width, so 108 px on a 1080
		// px screen.
		this.flipPageMaxX = w / 10;

		scroller = new Scroller(con);
	}

	@Override
	public void onDraw(Canvas canvas, Bitmap currBm, Bitmap nextBm) {
		if ((!animating && !scrolling)) {
			canvas.drawBitmap(nextBm, 0, 0, null);
		} else {
			final float x = posX;
			if (flipToNext) {
				canvas.drawBitmap(currBm, x, 0.0f, null);
				// The next page sits one screen width to the right of the current one: posX -300
				// on a 1080 width puts it at 780.
				canvas.drawBitmap(nextBm, screenWidth + x, 0.0f, null);

				paint.setColor(fontColor);
				paint.setPathEffect(dashEffect);
				canvas.drawLine(screenWidth + x - 1, 0, x + screenWidth - 1,
						screenHeight, paint);
			} else {

				canvas.drawBitmap(currBm, x, 0.0f, null);
				canvas.drawBitmap(nextBm, x - screenWidth, 0.0f, null);
				paint.setColor(fontColor);
				paint.setPathEffect(dashEffect);
				canvas.drawLine(x + 1, 0, x + 1, screenHeight, paint);
			}
		}

		Path path = new Path();
		path.reset();
		path.moveTo(0, 0);
		path.lineTo(screenWidth, 0);
		path.lineTo(screenWidth, screenHeight);
		path.lineTo(0, screenHeight);
		path.close();
		canvas.save();
		canvas.clipPath(path, Region.Op.DIFFERENCE);
		canvas.restore();
	}

	@Override
	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
		this.flipPageMaxX = screenWidth / 10;
	}

	@Override
	public void setFlipNextPage(boolean flipNext) {
		flipToNext = flipNext;
	}

	@Override
	public void onDown(float x, float y) {
		synchronized (this) {
			scrolling = false;
			animating = false;
			posX = 0;
			startPosX = x;
		}
		callBack.callBackRepaint();
	}

	@Override
	public void onScroll(float x, float y) {
		scrolling = true;
		posX = x - startPosX;
		// When flipping forward, the drag may only move left, so a rightward drag leaves posX at
		// 0.
		if (flipToNext) {
			if (posX > 0) {
				// 当前页不移动
				// 下一页移动
				posX = 0;
			}
		} else {
			if (posX < 0) {
				posX = 0;
			}
		}
		callBack.callBackRepaint();
	}

	@Override
	public void onUp(float x, float y) {
		animating = true;
		// A tap with no scroll commits the flip straight away.
		if (!scrolling) {
			autoFlipNextPage();
		} else {
			if (Math.abs(posX) >= flipPageMaxX) {
				autoFlipNextPage();
			} else {
				scrolling = false;
				// A drag shorter than flipPageMaxX asks the callback to go back, then animates
				// posX back to 0.
				callBack.backPage();
				autoFlipBackPage();
			}
		}
	}

	@Override
	public void stopAnimation() {
		synchronized (this) {
			animating = false;
		}
	}

	@Override
	public void autoFlipNextPage() {

		Runnable autoRun = new Runnable() {
			@Override
			public void run() {
				try {
					int finalX = screenWidth;
					if (flipToNext) {
						// startScroll treats finalX as a distance, but setFinalX then resets the
						// end point to finalX itself. The slide therefore ends exactly at
						// -screenWidth or screenWidth, whatever posX was.
						finalX = -screenWidth;
					}
					scroller.abortAnimation();
					scroller.startScroll((int) posX, 0, finalX, 0,
							animationDuration);
					scroller.setFinalX(finalX);

					while (stepFlip()) {
						callBack.callBackRepaint();
						// The loop repaints on every step until the Scroller reports the end after
						// animationDuration ms, or until animating is cleared.
						Thread.sleep(1);
					}

					scroller.abortAnimation();
					// finish is reported only if no touch or stop cleared animating during the
					// slide.
					if (claimFinish()) {
						callBack.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		XApp.getInstance().getReadAniationExecutor().execute(autoRun);
	}

	@Override
	public void autoFlipBackPage() {

		Runnable autoRun = new Runnable() {

			@Override
			public void run() {
				try {
					int finalX = 0;
					scroller.abortAnimation();
					scroller.startScroll((int) posX, 0, finalX, 0,
							animationDuration);
					// startScroll is given a distance of 0, so the end point comes only from
					// setFinalX(0), which returns posX to 0.
					scroller.setFinalX(finalX);
					while (stepFlip()) {
						callBack.callBackRepaint();
						Thread.sleep(1);
					}

					scroller.abortAnimation();
					if (claimFinish()) {
						callBack.finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		};

		XApp.getInstance().getReadAniationExecutor().execute(autoRun);
	}

	private synchronized boolean stepFlip() {
		// Returns false both when the slide was cancelled and when the Scroller has reached its
		// end, which ends the repaint loop in either case.
		if (!animating || !scroller.computeScrollOffset()) {
			return false;
		}
		posX = scroller.getCurrX();
		return true;
	}

	private synchronized boolean claimFinish() {
		if (!animating) {
			return false;
		}
		animating = false;
		return true;
	}

	/**
	 * Dashes of 8 px on and 8 px off, offset by 1, used for the divider between the pages.
	 */
	static final PathEffect dashEffect = new DashPathEffect(new float[] { 8,
			8, 8, 8 }, 1);

}
