/*
 * Slides the current page and its neighbour side by side along the x axis, first following the
 * finger and then finishing on a worker thread. A gesture arrives as onDown, then any number of
 * onScroll calls, then onUp. onScroll stores the clamped drag offset in posX, and onUp decides
 * whether to snap back or complete the flip. A Scroller-driven thread then moves posX to its
 * target, asking the callback to repaint after each step. onDraw only reads posX, and the running
 * and flipping flags decide whether both bitmaps are drawn offset or only the settled page is
 * shown.
 */
package com.milevia.reader.core.FlipPageCollection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.widget.Scroller;

import com.app.base.PApp;
import com.app.base.rom.AndroidP;

/**
 * the horizontal seq flip page
 *
 */

public class HorizontalFlipPage extends FlipPage {
    /**
     * Pattern for the seam line between the two pages: 8-px dashes alternating with 8-px gaps,
     * starting at phase 1.
     */
    static final PathEffect dashEffect = new DashPathEffect(new float[]{8, 8, 8, 8}, 1);

    Thread flipThread;
    private float posX = 0;
    private float startPosX = 0;
    /**
     * Release distance below which onUp snaps back instead of flipping; it is set to a tenth of
     * the width.
     */
    private float flipPageMaxX = 0;
    protected int animDuration = 1000;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fontColor;


    public HorizontalFlipPage(int pageIndex, int fontColor, int w, int h) {
        this.pageIndex = pageIndex;
        this.fontColor = fontColor;
        screenWidth = w;
        screenHeight = h;
        flipPageMaxX = screenWidth / 10;
        scroller = new Scroller(PApp.getApp().getApplicationContext());
    }

    /**
     * Animates posX from where the finger let go to a full screen width in the flip direction,
     * then reports completion through the callback.
     */
    Runnable nextPageRunnable = () -> {
        try {
            int posXTail = (int) posX;
            int endTail;
            if (flipNextPage) endTail = -screenWidth;
            else endTail = screenWidth;
            Scroller animScroller = scroller;
            if (animScroller != null) {
                animScroller.abortAnimation();
                animScroller.startScroll(posXTail, 0, endTail, 0, animDuration);
                // Overrides the end implied by startScroll's delta, so the animation ends exactly
                // at plus or minus screenWidth. For example, with a width of 1080 and a release at
                // -300, it runs from -300 to -1080 instead of to -1380.
                animScroller.setFinalX(endTail);
            }

            animScroller = scroller;
            while (running && animScroller != null && animScroller.computeScrollOffset()) {
                // Inside a lambda, this is the page object, so this uses the same lock as onDown.
                // A finger-down that clears running therefore cannot be overwritten by a frame
                // computed just before it.
                synchronized (this) { if (running) posX = animScroller.getCurrX(); }
                if (callBack != null)
                    callBack.callBackRepaint();
                Thread.sleep(1);
            }
            if (animScroller != null) animScroller.abortAnimation();
            // The loop also exits when stopAnimation or onDown clears running, and onAnimationOver
            // is still reported in that case.
            if (running) running = false;
            if (callBack != null) callBack.onAnimationOver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    @Override
    public void autoFlipBackPage() {

        // Waits at most 3 ms for a previous animation thread, then starts a new one whether or not
        // the old one has finished.
        if (flipThread != null && flipThread.isAlive()) {
            try {
                flipThread.join(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        flipThread = null;
        flipThread = new Thread(backPageRunnable);
        flipThread.start();

    }

    @Override
    public void autoFlipNextPage() {

        if (flipThread != null && flipThread.isAlive()) {
            try {
                flipThread.join(3);
            } catch (InterruptedException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        flipThread = null;
        flipThread = new Thread(nextPageRunnable);
        flipThread.start();
    }

    Runnable backPageRunnable = () -> {
        try {
            Scroller animScroller = scroller;
            if (animScroller != null) {
                animScroller.abortAnimation();
                // A delta of 0 followed by setFinalX(0) makes the scroller run from the release
                // point back to 0, the resting position.
                animScroller.startScroll((int) posX, 0, 0, 0, animDuration);
                animScroller.setFinalX(0);

            }
            while (running && animScroller != null && animScroller.computeScrollOffset()) {
                animScroller.computeScrollOffset();
                synchronized (this) { if (running) posX = animScroller.getCurrX(); }
                if (callBack != null)
                    callBack.callBackRepaint();
                Thread.sleep(1);
                animScroller = scroller;
            }
            if (animScroller != null) animScroller.abortAnimation();
            if (running) running = false;
            if (callBack != null) callBack.onAnimationOver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    @Override
    public void clear() {
        super.clear();
        if (flipThread != null && flipThread.isAlive()) {
            try {
                flipThread.join(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        flipThread = null;
        // Dropping the runnables means any later auto flip starts a thread with nothing to run.
        nextPageRunnable = null;
        backPageRunnable = null;
    }

    @Override
    public void onDown(float x, float y) {
        // A new touch cancels a running animation and resets the offset, so the next drag is
        // measured from this x.
        flipping = false;
        synchronized (this) {
            running = false;
            posX = 0;
        }
        startPosX = x;

        if (callBack != null) {
            callBack.callBackRepaint();
        }
    }


    @Override
    public void onDraw(Canvas canvas, Bitmap bmCur, Bitmap bmNext) {
        float moveX = posX;

        // When the flip is to the next page, the next page sits to the right of the current one.
        // For example, with width 1080 and moveX -300, the current page is drawn at -300, the next
        // at 780, and the seam at 779. Otherwise the incoming page sits to the left, at moveX -
        // width.
        if (running || flipping) {
            if (flipNextPage) {
                canvas.drawBitmap(bmCur, moveX, 0, null);
                canvas.drawBitmap(bmNext, screenWidth + moveX, 0, null);
                paint.setColor(fontColor);
                paint.setPathEffect(dashEffect);
                canvas.drawLine(screenWidth + moveX - 1, 0, screenWidth + moveX - 1, screenHeight, paint);
            } else {
                canvas.drawBitmap(bmCur, moveX, 0, null);
                canvas.drawBitmap(bmNext, moveX - screenWidth, 0, null);
                paint.setColor(fontColor);
                paint.setPathEffect(dashEffect);
                canvas.drawLine(moveX + 1, 0, moveX + 1, screenHeight, paint);
            }
        } else {
            // At rest only bmNext is drawn.
            canvas.drawBitmap(bmNext, 0, 0, null);
        }
        Path mPath = new Path();
        mPath.reset();
        mPath.moveTo(0f, 0f);
        mPath.lineTo(screenWidth, 0f);
        mPath.lineTo(screenWidth, screenHeight);
        mPath.lineTo(0f, screenHeight);
        mPath.close();
        canvas.save();
        AndroidP.clipPathDIFFERENCE(mPath, canvas);
        canvas.restore();
    }

    @Override
    public void onScroll(float x, float y) {
        flipping = true;
        // The offset is clamped so the page cannot move against the flip direction. For example,
        // if startPosX is 500 and x is 700, the offset of 200 becomes 0 when flipping to the next
        // page.
        posX = x - startPosX;
        if (flipNextPage) {
            if (posX > 0) posX = 0;
        } else {
            if (posX < 0) posX = 0;
        }

        if (callBack != null) {
            callBack.callBackRepaint();
        }
    }

    @Override
    public void onUp(float x, float y) {
        running = true;
        // With a threshold of 108, a drag of 50 px snaps back and reports backPage, while 200 px
        // completes the flip. A tap with no scroll always completes it.
        if (flipping && Math.abs(posX) < flipPageMaxX) {
            flipping = false;
            if (callBack != null) callBack.backPage();
            autoFlipBackPage();
        } else autoFlipNextPage();
    }


    @Override
    public void setFlipNextPage(boolean flipNextPage) {
        this.flipNextPage = flipNextPage;
    }

    @Override
    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        // Uses integer division, so a width of 1085 gives a threshold of 108.
        flipPageMaxX = w / 10;
    }

    @Override
    public void stopAnimation() {
        running = false;
    }
}
