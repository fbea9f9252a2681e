/*
 * Transition with no animation. onDraw always draws only the target bitmap, and of the touch hooks
 * only onUp acts, clearing animating and requesting a repaint so the new page appears at once.
 */
package lib.common.flyer.reader.FlipPageCollection;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class NoneFlipPage extends FlipPage {

	@Override
	public void onDraw(Canvas canvas, Bitmap currBm, Bitmap nextBm) {
		// currBm is ignored; the page switches without any intermediate frame.
		canvas.drawBitmap(nextBm, 0, 0, null);
	}

	@Override
	public void setScreenSize(int screenWidth, int screenHeight) {
		this.screenWidth = screenWidth;
		this.screenHeight = screenHeight;
	}

	@Override
	public void setFlipNextPage(boolean flipNext) {
		// do nothing

	}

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
		animating = false;
		callBack.callBackRepaint();
	}

	@Override
	public void stopAnimation() {
		animating = false;
	}

}
