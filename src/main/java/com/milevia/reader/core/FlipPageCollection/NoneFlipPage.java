/*
 * Switches pages with no animation. Only bmNext is drawn, touch down and scroll are ignored, and
 * onUp clears running, repaints, and reports the animation as finished in one step.
 */
package com.milevia.reader.core.FlipPageCollection;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class NoneFlipPage extends FlipPage {


    @Override
    public void setFlipNextPage(boolean flipNextPage) {
    }

    @Override
    public void autoFlipBackPage() {
    }

    @Override
    public void autoFlipNextPage() {
    }

    @Override
    public void onDraw(Canvas canvas, Bitmap bmCur, Bitmap bmNext) {
        canvas.drawBitmap(bmNext, 0, 0, null);
    }

    @Override
    public void onDown(float x, float y) {

    }

    @Override
    public void onScroll(float x, float y) {
    }

    @Override
    public void onUp(float x, float y) {
        // Because nothing animates, the flip is complete as soon as the finger lifts.
        running = false;

        if (callBack != null) {
            callBack.callBackRepaint();
            callBack.onAnimationOver();
        }
    }

    @Override
    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
    }

    @Override
    public void stopAnimation() {
        running = false;
    }


}
