/*
 * Auto-reading page transition. A Handler on the main looper ticks roughly every 30 ms, moves posY
 * forward by a speed derived from the auto-read setting, and asks the callback to repaint. onDraw
 * uses posY to reveal the next page. Style 0 scrolls the current page body up inside a fixed
 * header and footer; any other style slides a boundary down over a dimmed current page with
 * shadowed edges. start and onResume begin the tick loop, and stop and onPause cancel it. Once
 * posY passes the screen height, one last repaint is requested and the following tick calls
 * callBack.finish(). Touch and manual flip hooks do nothing.
 */
package lib.common.flyer.reader.FlipPageCollection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.fenrivex.reader.XApp;

import lib.common.utils.AppSettings;

public class AutoReadFlipPage extends FlipPage {
	private float posY = 0;
	/**
	 * Tick period in milliseconds; it is also the basis of the draw-rate limit in handleMessage.
	 */
	private final int msg_interval = 30;
	private static final int msg_upate_ui = 4096;
	private int headerHeight;
	private int footerHeight;
	/**
	 * Pixels that posY advances on each drawn tick.
	 */
	private float speed_y = 4;
	private int style = 0;
	private static final GradientDrawable mEdgeTBShadowDrawable;
	private static final GradientDrawable mEdgeBTShadowDrawable;
	private long lastDrawTime = 0;

	static {
		mEdgeBTShadowDrawable = new GradientDrawable(
				GradientDrawable.Orientation.BOTTOM_TOP, new int[] {
						0xffffffff, 0x33ffffff });
		mEdgeTBShadowDrawable = new GradientDrawable(
				GradientDrawable.Orientation.TOP_BOTTOM, new int[] {
						0x88333333, 0x00ffffff });
	}

	private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int fontColor;
	/**
	 * Set when posY passes the screen height, so that finish is reported on the next tick, after
	 * the final clamped frame has been requested.
	 */
	private boolean aniFinishedFlag = false;

	public AutoReadFlipPage(Context con, int id, int fontColor, int w, int h) {
		this.context = con;
		this.pageIndex = id;
		this.fontColor = fontColor;
		this.screenWidth = w;
		this.screenHeight = h;
		updateYSpeed(AppSettings.getInstance().getAutoReadSpeed());
	}

	@Override
	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	public void start() {
		animating = true;
		posY = 0;
		style = AppSettings.getInstance().getAutoReadAnimationType();

		// Clearing pending messages first keeps a repeated start from running two tick loops at
		// once.
		handler.removeCallbacksAndMessages(null);
		handler.sendEmptyMessageDelayed(msg_upate_ui, msg_interval);
	}

	public void stop() {
		animating = false;
		handler.removeCallbacksAndMessages(null);
	}

	public void setAutoReadSpeed(int speed) {
		updateYSpeed(speed);
	}

	/**
	 * Negative speeds become 2 and values of 100 or more become 99. The screen height is then
	 * divided by (100 - speed) * 100000 / 3000. For a height of 1920 and speed 50 that is 1920 /
	 * 1666.7 ≈ 1.15 px per tick. Any result below 1 is replaced by 2.
	 */
	private void updateYSpeed(int speed) {
		if (speed < 0) {
			speed = 2;
		}
		if (speed >= 100) {
			speed = 99;
		}

		float pixels = XApp.getInstance().getScreenHeight();
		float s = pixels
				/ ((100 - speed) * 100000 / ((float) (1000 * 3)));
		if (s < 1) {
			s = 2;
		}
		speed_y = s;
	}

	private Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case msg_upate_ui:

				long nowTime = System.currentTimeMillis();
				int time = msg_interval;
				// limit max shows per second
				if (nowTime - lastDrawTime >= time - 5) {
					if (aniFinishedFlag) {
						aniFinishedFlag = false;
						callBack.finish();
					} else {
						try {

							// posY is clamped to the screen height for the final frame.
							if (posY > screenHeight) {
								posY = screenHeight;
								aniFinishedFlag = true;
								callBack.callBackRepaint();
							} else {
								callBack.callBackRepaint();
							}

							posY += speed_y;
						} catch (Exception e) {
							e.printStackTrace();

						}
					}
					lastDrawTime = nowTime;
				}

				// Rescheduling depends only on animating, so stop or onPause is what ends the
				// loop.
				if (animating) {
					handler.sendEmptyMessageDelayed(msg_upate_ui, msg_interval);
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void autoFlipNextPage() {
		// do nothing
	}

	@Override
	public void autoFlipBackPage() {
		// do nothing
	}

	@Override
	public void onDown(float x, float y) {
		// do nothing
	}

	@Override
	public void onScroll(float x, float y) {
		// do nothing
	}

	@Override
	public void onUp(float x, float y) {
		// do nothing
	}

	@Override
	public void setFlipNextPage(boolean flipToNext) {
		// do nothing
	}

	@Override
	public void stopAnimation() {
		// do nothing
	}

	public void setHeaderFooterHeight(int headerHeight, int footerHeight) {
		this.headerHeight = headerHeight;
		this.footerHeight = footerHeight;
	}

	@Override
	public void onDraw(Canvas canvas, Bitmap nextBm, Bitmap frotBm) {
		// nextBm is current Page
		// frotBm is next page content
		if (animating) {
			// Only the area between header and footer scrolls, and posY2 is clamped to that area's
			// height. With a screen of 1000, a header and footer of 50 and posY 300, rows 350–950
			// of the current page show at 50–650. Rows 50–350 of the next page then fill 650–950.
			if (style == 0) {
				float posY2 = posY;
				if (posY2 > screenHeight - footerHeight - headerHeight) {
					posY2 = screenHeight - footerHeight - headerHeight;
				}

				int mainHeight = screenHeight - footerHeight - headerHeight;

				canvas.save();
				canvas.clipRect(0, headerHeight, screenWidth, headerHeight
						+ (mainHeight - posY2));
				canvas.drawBitmap(nextBm, 0, -posY2, paint);
				canvas.restore();

				// footer
				canvas.save();
				canvas.clipRect(0, screenHeight - footerHeight - posY2,
						screenWidth, screenHeight - footerHeight);

				canvas.drawBitmap(frotBm, 0,
						screenHeight - footerHeight - posY2 - headerHeight,
						paint);
				canvas.restore();

				// header
				canvas.save();
				// The header is taken unshifted from the current page and the footer from the next
				// page, so neither moves while the body scrolls.
				canvas.clipRect(0, 0, screenWidth, headerHeight);

				canvas.drawBitmap(nextBm, 0, 0, paint);
				canvas.restore();

				canvas.save();
				canvas.clipRect(0, screenHeight - footerHeight, screenWidth,
						screenHeight);

				canvas.drawBitmap(frotBm, 0, 0, paint);
				canvas.restore();

			} else {
				// Rows above posY2 show the next page. Rows below it show the current page under a
				// translucent gray fill. Gradient strips 10 px above and 15 px below posY2 mark
				// the moving edge.
				final float posY2 = posY;
				final int screenHeight2 = screenHeight;
				final int footerHeight2 = footerHeight;
				final int headerHeight2 = headerHeight;

				// draw next Bitmap
				canvas.save();
				canvas.clipRect(0, 0, screenWidth, posY2);
				canvas.drawBitmap(frotBm, 0, 0, paint);
				canvas.restore();

				// draw frot Bitamp
				canvas.save();
				canvas.clipRect(0, posY2, canvas.getWidth(), screenHeight);

				canvas.drawBitmap(nextBm, 0, 0, paint);

				// draw unload rect
				Paint paint = new Paint();
				paint.setStyle(Paint.Style.FILL);
				paint.setColor(0xaa8c8c8c);
				canvas.drawRect(0, 0, canvas.getWidth(), screenHeight, paint);
				canvas.restore();

				// shadow start
				mEdgeBTShadowDrawable.setBounds(
						0,
						(int) (posY2 - 10),
						canvas.getWidth(),
						(int) (posY2));

				mEdgeBTShadowDrawable.draw(canvas);

				mEdgeTBShadowDrawable
						.setBounds(0, (int) posY2, canvas.getWidth(),
								(int) (posY2 + 15)
								);
				mEdgeTBShadowDrawable.draw(canvas);
				// shadow end
			}
		} else {
			// When not animating, only frotBm is drawn, unshifted.
			canvas.drawBitmap(frotBm, 0, 0, null);
		}
	}

	public void onPause() {
		animating = false;
		// hadnler.stop
		handler.removeCallbacksAndMessages(null);
	}

	public boolean isPausing() {
		return !animating;
	}

	/**
	 * posY is not reset here, so the animation continues from where onPause left it. The first
	 * tick is sent immediately instead of after one interval.
	 */
	public void onResume() {
		animating = true;
		// resart handler
		style = AppSettings.getInstance().getAutoReadAnimationType();
		handler.sendEmptyMessage(msg_upate_ui);
	}
}
