/*
 * Adapts the main program's curl animation to this package's FlipPage. Every drawing, sizing,
 * direction and touch call is forwarded to one inner curl object. The inner curl's events are
 * relayed to whatever callBack this page holds at the moment each one fires. Screen size and flip
 * direction are also stored on the inherited fields, so they match what the curl was given.
 */
package lib.common.flyer.reader.FlipPageCollection;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;

import lib.common.flyer.reader.reader.FlipPageCollection.FlipPageCallBack;

/**
 * The page-curl turn of this version's reader, drawn by the main program's curl
 * (com.milevia.reader.core.FlipPageCollection.CurlFlipPage); its events are passed on to this
 * page's callBack, the end of a turn as finish().
 */
public class CurlFlipPage extends FlipPage {
    private final com.milevia.reader.core.FlipPageCollection.CurlFlipPage curl;

    public CurlFlipPage(Context context, int w, int h, int bgColor) {
        this.context = context;
        this.screenWidth = w;
        this.screenHeight = h;
        curl = new com.milevia.reader.core.FlipPageCollection.CurlFlipPage(bgColor, w, h);
        // The callBack field is read at each event rather than captured here, so a callBack set
        // after construction still receives events. While callBack is null, events are dropped.
        curl.setCallBack(new com.milevia.reader.core.FlipPageCollection.FlipPageCallBack() {
            @Override
            public void callBackRepaint() {
                // Copying the field into a local makes the null check and the call use the same
                // reference.
                FlipPageCallBack cb = callBack;
                if (cb != null) cb.callBackRepaint();
            }

            @Override
            public void backPage() {
                FlipPageCallBack cb = callBack;
                if (cb != null) cb.backPage();
            }

            @Override
            public void onAnimationOver() {
                // The inner curl's end of animation is reported to this package's callback as
                // finish().
                FlipPageCallBack cb = callBack;
                if (cb != null) cb.finish();
            }
        });
    }

    @Override
    public void onDraw(Canvas canvas, Bitmap currBm, Bitmap nextBm) {
        curl.onDraw(canvas, currBm, nextBm);
    }

    @Override
    public void setScreenSize(int screenWidth, int screenHeight) {
        // Storing the size here as well as in the curl keeps the inherited fields and the curl in
        // step after a resize.
        this.screenWidth = screenWidth;
        this.screenHeight = screenHeight;
        curl.setScreenSize(screenWidth, screenHeight);
    }

    @Override
    public void setFlipNextPage(boolean flipNext) {
        this.flipToNext = flipNext;
        curl.setFlipNextPage(flipNext);
    }

    @Override
    public void autoFlipNextPage() {
        curl.autoFlipNextPage();
    }

    @Override
    public void autoFlipBackPage() {
        curl.autoFlipBackPage();
    }

    @Override
    public void onDown(float x, float y) {
        curl.onDown(x, y);
    }

    @Override
    public void onScroll(float x, float y) {
        curl.onScroll(x, y);
    }

    @Override
    public void onUp(float x, float y) {
        curl.onUp(x, y);
    }

    @Override
    public void stopAnimation() {
        curl.stopAnimation();
    }
}
