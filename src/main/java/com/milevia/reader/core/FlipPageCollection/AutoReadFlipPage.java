/*
 * Scrolls automatically from one page bitmap to the next. While running, a main-thread Handler
 * ticks about every 38 ms, moves the offset posY down by speed_y and asks the callback to repaint,
 * so onDraw paints the two bitmaps split at posY. Once posY passes the visible content height it
 * is clamped and the callback is told the animation is over. start resets the offset, onResume
 * continues from it, and stop, onPause and clear cancel pending ticks.
 */
package com.milevia.reader.core.FlipPageCollection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.milevia.ui.XApp;
import com.milevia.xw.ui.util.AppSettings;

public class AutoReadFlipPage extends FlipPage {
	private static final int msg_upate_ui = 0x001000;

	private float posY = 0;
	private int footerHeight;
	private int headerHeight;
	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int fontColor;
	private Handler handler;
	private final int msg_interval = 38;

	private static final GradientDrawable mEdgeBTShadowDrawable = new GradientDrawable(
			GradientDrawable.Orientation.BOTTOM_TOP, new int[] { 0xFFFFFFFF, 0x33ffffff });
	private static final GradientDrawable mEdgeTBShadowDrawable = new GradientDrawable(
			GradientDrawable.Orientation.TOP_BOTTOM, new int[] { 0x88333333, 0x00FFFFFF });
	private float speed_y = 4;
	/**
	 * Animation type read from AppSettings: 0 rolls the next page up from below, and any other
	 * value uncovers the next page from the top behind a shaded previous page.
	 */
	private int style = 0;
	//记录上一次绘制的时间
	private long lastDrawTime = 0;

	public AutoReadFlipPage(int pagerIndex, int fontColor, int screenWidth, int screenHeight) {
		handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// Drops any queued ticks first, so at most one stays pending even if start or
				// onResume posted another.
				removeCallbacksAndMessages(null);
				switch (msg.what) {
				case msg_upate_ui:

					long curTime = System.currentTimeMillis();

					// Ticks that come less than 33 ms after the last move are skipped but still
					// reschedule.
					if(curTime - lastDrawTime >= 33) {
						try {
							int showHeight = AutoReadFlipPage.this.screenHeight - footerHeight - headerHeight;
							// Past the content area the offset is clamped so the next page shows
							// fully. The increment below still runs, so the end is reported again
							// on every later tick until the page is stopped or restarted.
							if (posY > showHeight) {
								posY = showHeight;
								if (callBack != null) {
									callBack.onAnimationOver();
								}
							} else {
								if (callBack != null) {
									callBack.callBackRepaint();
								}
							}
							posY += speed_y;
						}catch (Exception e){
							e.printStackTrace();
						}
						lastDrawTime = curTime;
					}
					if (running) {
						sendEmptyMessageDelayed(msg_upate_ui, msg_interval);
					}
					break;
				default:
					break;
				}
			}
		};
		this.pageIndex = pagerIndex;
		this.fontColor = fontColor;
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;

		updateYSpeed(AppSettings.getInstance().getAutoReadSpeed());
	}

	private void updateYSpeed(int speed){
		// A negative speed becomes 1 and 100 or more becomes 99, keeping 100 - speed positive; a
		// speed of 0 is kept.
		if(speed < 0)
			speed = 1;
		else if(speed >= 100)
			speed = 99;
		int total_time_length = 3800;
		// With screen height 1920, speed 50 gives 5,000,000 / 3800 ≈ 1316, so 1920 / 1316 ≈ 1.46
		// px per tick; speed 99 gives 100,000 / 3800 ≈ 26.3, so about 73 px per tick.
		float time_per_page = (100 - speed) * 100000f;
		float temp = XApp.getInstance().getScreenHeight() / (time_per_page/total_time_length);
		// Keeps the page moving at least one pixel per tick.
		if(temp <1 )
			temp = 1;
		speed_y = temp;
	}

	@Override
	public void onDraw(Canvas canvas, Bitmap bitmapPre, Bitmap bitmapNext) {
		if (running) {
			if(style == 0) {
				// The previous page is drawn shifted up by posY inside a content area that shrinks
				// from the bottom. The strip of height posY above the footer shows the top of the
				// next page's content, so the next page rolls up into view.
				float top = posY;
				int showHeight = screenHeight - footerHeight - headerHeight;

				try {
					canvas.save();
					canvas.clipRect(0, headerHeight, screenWidth,
							headerHeight + (showHeight - top));

					canvas.drawBitmap(bitmapPre, 0, -top, paint);
					canvas.restore();

					//next page roll-in below

					canvas.save();
					canvas.clipRect(0, screenHeight - footerHeight - top,
							screenWidth, screenHeight - footerHeight);
					canvas.drawBitmap(bitmapNext, 0, screenHeight - footerHeight - top - headerHeight, paint);
					canvas.restore();
				}catch (Exception e){
					e.printStackTrace();
				}


				//above is normal clear
				//below draw over block
				canvas.save();
				// Header and footer are not scrolled: the header is taken from the previous page
				// and the footer from the next.
				canvas.clipRect(0, 0, screenWidth, headerHeight);

				canvas.drawBitmap(bitmapPre, 0, 0, paint);
				canvas.restore();

				canvas.save();
				canvas.clipRect(0, screenHeight - footerHeight,
						screenWidth, screenHeight);
				canvas.drawBitmap(bitmapNext, 0, 0, paint);
				canvas.restore();

			}else{
				// The next page is shown above the line at posY and the previous page below it
				// under a translucent grey fill, with short shadow gradients on both sides of the
				// line.
				float top = posY;

				// 设置显示内容
				canvas.save();
				canvas.clipRect(0, 0, screenWidth, top);
				canvas.drawBitmap(bitmapNext, 0, 0, paint);
				canvas.restore();

				canvas.save();
				canvas.clipRect(0, top, canvas.getWidth(), screenHeight);
				canvas.drawBitmap(bitmapPre, 0, 0, paint);
				final Paint tempPaint = new Paint();
				tempPaint.setStyle(Paint.Style.FILL);
				tempPaint.setColor(0xAA8C8C8C);
				canvas.drawRect(0, 0, canvas.getWidth(),
						screenHeight, tempPaint);
				canvas.restore();

				mEdgeBTShadowDrawable.setBounds(0, (int) (top - 10), canvas
						.getWidth(), (int) top);
				mEdgeBTShadowDrawable.draw(canvas);

				mEdgeTBShadowDrawable.setBounds(0, (int) top, canvas.getWidth(),
						(int) (top + 15));
				mEdgeTBShadowDrawable.draw(canvas);
			}
		} else {
			// When the page is not running, the next page is drawn whole.
			canvas.drawBitmap(bitmapNext, 0, 0, null);
		}
	}



	@Override
	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	/**
	 * Continues from the current posY without resetting it.
	 */
	public void onResume() {
		running = true;
		style = AppSettings.getInstance().getAutoReadAnimationType();
		if (handler != null) {
			handler.sendEmptyMessage(msg_upate_ui);
		}
	}

	public void onPause() {
		running = false;
		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	@Override
	public void onDown(float x, float y) {

	}

	@Override
	public void onScroll(float x, float y) {

	}

	@Override
	public void onUp(float x, float y) {

	}

	@Override
	public void setFlipNextPage(boolean flipNextPage) {

	}

	@Override
	public synchronized void clear() {
		super.clear();

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			// With the handler gone, later start and onResume calls post nothing.
			handler = null;
		}
	}

	@Override
	public void autoFlipNextPage() {

	}

	@Override
	public void autoFlipBackPage() {

	}

	@Override
	public void stopAnimation() {

	}

	/**
	 * Restarts from posY 0, and the first tick comes after one interval.
	 */
	public void start() {
		running = true;
		posY = 0;
		style = AppSettings.getInstance().getAutoReadAnimationType();

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
			handler.sendEmptyMessageDelayed(msg_upate_ui, msg_interval);
		}
	}

	public void stop() {
		running = false;

		if (handler != null) {
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void setAutoReadSpeed(int autoReadSpeed) {
		updateYSpeed(autoReadSpeed);
	}

	/**
	 * These heights bound the scrolled area and stay 0 until set.
	 */
	public void setHeaderFooterHeight(int headerHeight, int footerHeight) {
		this.headerHeight = headerHeight;
		this.footerHeight = footerHeight;
	}

}
