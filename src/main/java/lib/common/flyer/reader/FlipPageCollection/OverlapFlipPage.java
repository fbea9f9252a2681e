/*
 * Animates an overlap page turn: during a horizontal drag the current page slides over a fixed
 * page, and on release a Scroller carries it off screen or back to rest. Touch events arrive as
 * onDown, onScroll, then onUp. onDown sets the drag origin, onScroll turns the finger position
 * into the offset posX, and onUp picks an auto-flip method. That method runs on the XApp executor
 * and updates posX while onDraw reads it to place both bitmaps and the shadow strip.
 */
package lib.common.flyer.reader.FlipPageCollection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.widget.Scroller;

import com.fenrivex.reader.XApp;

import lib.common.flyer.reader.view.BookView;

public class OverlapFlipPage extends FlipPage {
	private static final GradientDrawable edgeRLShadowDrawable = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT,
			new int[] { 0x11000000, 0x00000000 });

	/**
	 * Offset of the moving page in pixels: at or below 0 when flipping forward, at or above 0 when
	 * flipping back, and reset to 0 on each press.
	 */
	private float posX = 0;

	private float startPosX = 0;
	private float flipPageMaxX = 0;

	protected int animDuration = 1000;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int fontColor;

	public OverlapFlipPage(Context context, int pageIndex, int fontColor, int width, int height) {
		this.context = context;
		this.pageIndex = pageIndex;
		this.fontColor = fontColor;
		this.screenWidth = width;
		this.screenHeight = height;
		// The commit threshold is a tenth of the width by integer division, so a width of 1080
		// gives 108 pixels.
		this.flipPageMaxX = width / 10;
		scroller = new Scroller(context);
	}

	@Override
	public void setScreenSize(int width, int height) {

		this.screenWidth = width;
		this.screenHeight = height;
		this.flipPageMaxX = width / 10;
	}

	@Override
	public void setFlipNextPage(boolean flipToNext) {
		this.flipToNext = flipToNext;
	}

	@Override
	public void onDown(float x, float y) {
		scrolling = false;
		animating = false;
		posX = 0;
		this.startPosX = x;
		callBack.callBackRepaint();

	}

	@Override
	public void onScroll(float x, float y) {
		scrolling = true;
		// Measured from the press point rather than accumulated, so each event replaces the
		// previous offset.
		posX = x - startPosX;

		// 防止往前翻，左边无限滚的情况
		if (flipToNext) {
			if (posX > 0) {
				posX = 0.f;
			}
		} else { // 防止往后翻，右边无限滚的情况
			if (posX < 0) {
				posX = 0.f;
			}

		}
		callBack.callBackRepaint();

	}

	@Override
	public void onUp(float x, float y) {
		animating = true;
		// 触点往反方向滑动的范围不够，就自动滚回去
		if ((scrolling && Math.abs(posX) < flipPageMaxX)) {
			scrolling = false;
			callBack.backPage();
			autoFlipBackPage();
		} else {
			autoFlipNextPage();

		}
	}

	@Override
	public void stopAnimation() {
		animating = false;

	}

	@Override
	public void autoFlipNextPage() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					int targetX = 0;
					if (flipToNext) {
						targetX = -screenWidth;
					} else {
						targetX = screenWidth;
					}

					scroller.abortAnimation();
					// startScroll alone would end at posX plus targetX, and setFinalX pins the end
					// instead. From -200 on a 1080 screen the page runs to -1080, not -1280.
					scroller.startScroll((int) posX, 0, targetX, 0, animDuration);
					scroller.setFinalX(targetX);
					do {
						if (!animating) {
							break;
						}

						if (!scroller.computeScrollOffset()) { // 如果点击得太快，scroller已经到达终点了，就直接退出.
							break;
						}

						posX = scroller.getCurrX();

						callBack.callBackRepaint();
						Thread.sleep(1);

					} while (true);

					// 翻页
					scroller.abortAnimation();
					// finish runs only when the scroller reached its end without stopAnimation or
					// onDown clearing animating first.
					if (animating) {
						animating = false;
						callBack.finish();
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		XApp.getInstance().getReadAniationExecutor().execute(runnable);
	}

	@Override
	public void autoFlipBackPage() {
		Runnable runnable = new Runnable() {

			@Override
			public void run() {
				try {
					scroller.abortAnimation();
					scroller.startScroll((int) posX, 0, 0, 0, animDuration);
					scroller.setFinalX(0);
					do {
						if (!animating) {
							break;
						}

						if (!scroller.computeScrollOffset()) { // 如果点击得太快，scroller已经到达终点了，就直接退出.
							break;
						}

						scroller.computeScrollOffset();

						posX = scroller.getCurrX();

						callBack.callBackRepaint();
						Thread.sleep(1);

					} while (true);
					// 翻页
					scroller.abortAnimation();
					if (animating) {
						animating = false;
						callBack.finish();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
		};
		XApp.getInstance().getReadAniationExecutor().execute(runnable);
	}

	@Override
	public void onDraw(Canvas canvas, Bitmap currentPage, Bitmap nextPage) {
		if (animating || scrolling) {
			float sx = posX;

			// Example for a forward flip with width 1080 and sx -300: the next page shows only in
			// the clip from 780 to 1080, the current page's right edge sits at 780, and the shadow
			// starts there.
			if (flipToNext) {
				// 沿着当前页的右边界裁剪
				canvas.save();
				canvas.clipRect(screenWidth + sx, 0, screenWidth, screenHeight);
				canvas.drawBitmap(nextPage, 0, 0, null);
				canvas.restore();
				// 画当前页
				canvas.drawBitmap(currentPage, sx, 0, null);

				// 如果往前翻页，滑动距离足够，就画阴影.
				if (screenWidth + sx > 15.0f) {
					drawEdge(canvas, (int) (sx + screenWidth));
				}

			} else {
				// 沿着当前页的右边界裁剪
				canvas.save();
				// When flipping back, the current page stays put but is clipped to the right of
				// sx. The incoming page is drawn from sx - screenWidth, so its right edge lands at
				// sx, for example at 300.
				canvas.clipRect(sx, 0, screenWidth, screenHeight);
				canvas.drawBitmap(currentPage, 0, 0, null);
				canvas.restore();
				// 画前页
				canvas.drawBitmap(nextPage, sx - screenWidth, 0, null);

				// 如果往后翻页，滑动距离足够，就画阴影.
				if (sx > 15.0f) {
					drawEdge(canvas, (int) sx);
				}
			}

		} else {
			canvas.drawBitmap(nextPage, 0, 0, null);
			drawEdge(canvas, 0);
		}
	}

	/**
	 * 画连接当前页和下一页的阴影
	 */
	private void drawEdge(Canvas canvas, int left) {
		canvas.save();
		// A negative left wraps by the canvas width, so -15 draws the strip at width - 15.
		if (left < 0) {
			left += canvas.getWidth();
		}

		BookView.edgeLRShadowDrawable.setBounds(left, 0, left + 15, canvas.getHeight());
		BookView.edgeLRShadowDrawable.draw(canvas);
		canvas.restore();
	}

}
