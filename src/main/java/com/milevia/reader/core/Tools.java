/*
 * Static helpers for an Android reader. They set the activity window's brightness, full-screen
 * flags and requested orientation, report screen size and convert dp to pixels, and format and
 * compare wall-clock timestamps. They also decode bitmaps from assets or files with a power-of-two
 * sample size, so large images are read at reduced resolution. The methods share no state. Those
 * that catch exceptions print the stack trace and fall back to doing nothing, false, a default
 * value or null.
 */
package com.milevia.reader.core;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.milevia.reader.core.model.setting.ScreentOrientation;
import com.milevia.ui.XApp;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

public class Tools {
	// set brightness
	public static void setBrightness(Activity activity, int progress) {
		WindowManager.LayoutParams localLayoutParams;
		try {
			localLayoutParams = activity.getWindow().getAttributes();
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
		// Progress is treated as a percentage and mapped to the window's 0.0–1.0 brightness scale,
		// so 50 becomes 0.5.
		float f = (float) (progress * 0.01);
		try {
			localLayoutParams.screenBrightness = f;
			activity.getWindow().setAttributes(localLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setBrightnessAuto(Activity activity) {
		try {
			WindowManager.LayoutParams localLayoutParams = activity.getWindow()
					.getAttributes();
			// A negative value stops the window overriding brightness, so the system setting
			// applies again.
			localLayoutParams.screenBrightness = -1;
			activity.getWindow().setAttributes(localLayoutParams);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// full screen,show status bar
	public static void setFullScreen(Activity activity,
									 boolean paramBoolean) {
		try {
			// The two flags are always swapped as a pair, so after any call exactly one of them is
			// set on the window.
			if (paramBoolean) {
				activity.getWindow().clearFlags(1024);
				activity.getWindow().addFlags(2048);
			} else {
				activity.getWindow().clearFlags(2048);
				activity.getWindow().addFlags(1024);
			}
			activity.getMenuInflater();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static void setScreenOrientation(Activity activity, int paramInt) {
		// Any value other than the three known settings requests the same orientation as portrait.
		if (paramInt == ScreentOrientation.SCREEN_ORIENTATION_SENSOR)
			activity.setRequestedOrientation(4);
		else if (paramInt == ScreentOrientation.SCREEN_ORIENTATION_PORTRAIT)
			activity.setRequestedOrientation(1);
		else if (paramInt == ScreentOrientation.SCREEN_ORIENTATION_LANDSCAPE)
			activity.setRequestedOrientation(0);
		else
			activity.setRequestedOrientation(1);
	}

	// get width/height of screen
	public static int getScreenWidth(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		return context.getApplicationContext().getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		DisplayMetrics metrics = new DisplayMetrics();
		return context.getApplicationContext().getResources().getDisplayMetrics().heightPixels;
	}

	// change DIP to PX
	public static int getPixel(Context context, int dp) {
		final float scale = context.getResources().getDisplayMetrics().density;
		// Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 gives 4.5
		// + 0.5 = 5.0, so the result is 5 rather than 4.
		return (int) (dp * scale + 0.5);
	}

	// get current,time
	public static String getCurrentDateTime() {
		Date now = new Date();
		// This pattern is the one dateDiff parses, so strings from this method can be passed to
		// dateDiff directly.
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");
		return simpleDateFormat.format(now);
	}

	// get current time
	public static String getCurrentTime() {
		Date now = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm");
		return simpleDateFormat.format(now);
	}

	// get current date
	public static String getCurrentDate() {
		Date now = new Date();
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
		return simpleDateFormat.format(now);
	}

	/**
	 * Returns true when end is at least millis after start. For example, 10:00:00 to 10:00:30 with
	 * millis 30000 gives 0 >= 0, which is true. A string that fails to parse makes the result
	 * false.
	 */
	public static boolean dateDiff(String startTime, String endTime,
								   long millis) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		try {
			java.util.Date start = sdf.parse(startTime);
			java.util.Date end = sdf.parse(endTime);
			if (end.getTime() - start.getTime() - millis >= 0) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	public static int getSystemBrightness(Context context) {
		int brightness = 5;
		try {
			brightness = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);
			// The system value is scaled from 0–255 to a percentage with integer division, so 128
			// gives 12800 / 255 = 50. If reading fails, the default of 5 is returned.
			brightness = brightness * 100 / 255;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return brightness;
	}

	// 从assets 中加载 bitmap
	public static Bitmap createBitmapFormAssets(Context context, String id) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {

			if (id != null) {
				is = context.getAssets().open(id);
			}
			if (is != null) {
				BitmapFactory.Options opts = new BitmapFactory.Options();
				// With inJustDecodeBounds set, the decoder fills outWidth and outHeight without
				// allocating pixels.
				opts.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(is, null, opts);
				int width = opts.outWidth;
				if (opts.outWidth > XApp.getInstance().getScreenWidth()) {
					width = XApp.getInstance().getScreenWidth();
				} else {
					width = XApp.getInstance().getScreenWidth();
				}
				// The target side length used by the halving loop never exceeds 400 px.
				if (width > 400)
					width = 400;
				int w = opts.outWidth, h = opts.outHeight;
				int size = 1;
				// Each halving of both sides doubles size, and the loop stops before either
				// side would drop under the target. A 1600x1200 image with target 400 stops at
				// 800x600, so size is 2.
				for (;;) {
					if ((w / 2) < width || (h / 2) < width) {

						break;
					}
					w /= 2;
					h /= 2;
					size *= 2;
				}

				// The bounds pass has consumed the stream, so the asset is closed and opened again
				// for the pixel decode.
				closeStream(is);

				if (id != null) {
					is = context.getAssets().open(id);
				}
				opts = new BitmapFactory.Options();
				// The decoder keeps one pixel in every size along each side, so size 2 yields a
				// quarter of the pixels.
				opts.inSampleSize = size;
				bitmap = BitmapFactory.decodeStream(is, null, opts);

				return bitmap;
			} else {
				return null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Only the second stream is still open here; the first was closed by closeStream
			// before the reopen.
			if (is != null) {
				try {
					is.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	/**
	 * Closes a possibly null stream and prints, rather than throws, any close error.
	 */
	private static void closeStream(InputStream is) {
		if (is != null) {
			try {
				is.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	// 缩放Bitmap
	public static Bitmap lessenBitmap(Bitmap bitmap, int w, int h) {

		if (bitmap == null) {
			return null;
		}

		try {
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			// Each side is scaled independently, so the result is exactly w by h even if that
			// distorts the aspect ratio: 200x100 scaled to 100x100 uses factors 0.5 and 1.0.
			float scaleW = ((float) w) / width;
			float scaleH = ((float) h) / height;
			Matrix matrix = new Matrix();
			matrix.postScale(scaleW, scaleH);
			return Bitmap.createBitmap(bitmap, 0, 0, width,
					height, matrix, true);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Returns null if the file does not exist or decoding throws. Otherwise it decodes with the
	 * same two-pass sampling as the asset loader, but with a fixed 70 px floor.
	 */
	public static Bitmap createBitmapFormSdcardOrData(Context context,String filePath) {
		Bitmap bitmap = null;
		InputStream is = null;
		try {
			File file = new File(filePath);
			if (!file.exists())
				return null;

			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inJustDecodeBounds = true;
			is = new FileInputStream(filePath);
			BitmapFactory.decodeStream(is, null, opts);
			closeStream(is);
			int w = opts.outWidth, h = opts.outHeight;
			int size = 1;
			for (;;) {
				// For a 600x400 file the loop halves to 300x200 and then 150x100. The next halving
				// would give a 50 px height, below 70, so it stops with size 4.
				if ((w / 2) < 70 || (h / 2) < 70) {
					break;
				}

				w /= 2;
				h /= 2;
				size *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = size;
			is = new FileInputStream(filePath);
			bitmap = BitmapFactory.decodeStream(
					is, null, opts);

			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// Runs on both success and failure, closing the second stream; the first was already
			// closed after the bounds pass.
			closeStream(is);
		}
		return null;
	}

}
