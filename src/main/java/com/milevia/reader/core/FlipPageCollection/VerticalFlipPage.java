/*
 * Slides pages along the y axis, with a line marking the seam. onDown records the start y,
 * onScroll stores a direction-clamped offset in posY, and onUp recomputes that offset from the
 * release point to choose between snapping back and completing the flip. A worker thread steps a
 * Scroller on the y axis, writing posY and requesting repaints until it finishes or running is
 * cleared. onDraw stacks the two bitmaps vertically at posY.
 */
package com.milevia.reader.core.FlipPageCollection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.widget.Scroller;

import com.app.base.PApp;

public class VerticalFlipPage extends FlipPage {

    Thread flipThread;
    private float posY = 0;
    private float startPosY = 0;
    /**
     * The snap-back threshold is a tenth of the screen width in both the constructor and
     * setScreenSize.
     */
    private float flipPageMaxY = 0;

    protected int animDuration = 1000;
    private Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int fontColor;


    public VerticalFlipPage(int pageIndex, int fontColor, int w, int h) {
        this.pageIndex = pageIndex;
        this.fontColor = fontColor;
        screenWidth = w;
        screenHeight = h;
        flipPageMaxY = screenWidth / 10;
        scroller = new Scroller(PApp.getApp().getApplicationContext());
    }

    @Override
    public void autoFlipBackPage() {
        // Does nothing once clear has nulled the runnable. Otherwise it waits at most 3 ms for the
        // old thread and starts a new one regardless.
        if (backPageRunnable != null) {
            if (flipThread != null) {
                if (flipThread.isAlive()) {
                    try {
                        flipThread.join(3);
                    } catch (Exception e) {
                    }
                }
            }
            flipThread = null;
            Thread flipThread1 = new Thread(backPageRunnable);
            this.flipThread = flipThread1;
            this.flipThread.start();
        }
    }

    @Override
    public void autoFlipNextPage() {
        if (nextPageRunnable != null) {
            if (flipThread != null) {
                if (flipThread.isAlive()) {
                    try {
                        flipThread.join(3);
                    } catch (Exception e) {
                    }
                }
            }
            flipThread = null;
            Thread newThread = new Thread(nextPageRunnable);
            this.flipThread = newThread;
            this.flipThread.start();
        }
    }

    @Override
    public void clear() {
        super.clear();
        if (flipThread != null) {
            if (flipThread.isAlive()) {
                try {
                    flipThread.join(3);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        flipThread = null;
        nextPageRunnable = null;
        backPageRunnable = null;
    }

    @Override
    public void onDown(float x, float y) {
        flipping = false;
        // Clearing running makes any animation loop exit at its next check; the drag is then
        // measured from this y.
        running = false;
        posY = 0;
        startPosY = y;
        if (callBack != null) {
            callBack.callBackRepaint();
        }

    }

    @Override
    public void onDraw(Canvas canvas, Bitmap bmCur, Bitmap bmNext) {

        float moveY = posY;
        if (running || flipping) {
            if (flipNextPage) {
                canvas.drawBitmap(bmCur, 0, moveY, paint);
                // When the flip is to the next page, the next page sits below the current one. For
                // example, with height 1920 and moveY -500, the current page is drawn at -500, the
                // next at 1420, and the line at 1419.
                canvas.drawBitmap(bmNext, 0, screenHeight + moveY, paint);

                paint.setColor(fontColor);
                canvas.drawLine(0, screenHeight + moveY - 1, screenWidth, moveY + screenHeight - 1, paint);
            } else {
                canvas.drawBitmap(bmCur, 0, moveY, paint);
                // For the previous page, the incoming page sits above the current one, at moveY -
                // height.
                canvas.drawBitmap(bmNext, 0, moveY - screenHeight, paint);

                paint.setColor(fontColor);
                canvas.drawLine(0, moveY + 1, screenWidth, moveY + 1, paint);
            }
        } else {
            canvas.drawBitmap(bmNext, 0, 0, null);
        }
    }

    @Override
    public void onScroll(float x, float y) {

        flipping = true;
        // For example, with startPosY 800 and y 600, the offset is -200, which stays as is when
        // flipping to the next page and becomes 0 when flipping to the previous page.
        posY = y - startPosY;

        if (flipNextPage) {
            if (posY > 0) posY = 0;
        } else {
            if (posY < 0) posY = 0;
        }

        if (callBack != null) {
            callBack.callBackRepaint();
        }
    }

    @Override
    public void onUp(float x, float y) {
        running = true;
        // Recomputed from the release point with the same clamping as onScroll, so a drag against
        // the flip direction counts as 0 and snaps back.
        posY = flipNextPage ? Math.min(y - startPosY, 0) : Math.max(y - startPosY, 0);
        // With width 1080 the threshold is 108, so a 100-px drag snaps back and a 300-px drag
        // completes the flip.
        if (flipping && Math.abs(posY) < flipPageMaxY) {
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
        // Uses integer division, so a width of 1085 gives 108.
        flipPageMaxY = w / 10;
    }

    @Override
    public void stopAnimation() {

        running = false;
    }

    Runnable nextPageRunnable = () -> {
        try {
            int triggerY = (int) posY;
            int endY;
            if (flipNextPage) endY = -screenHeight;
            else endY = screenHeight;
            Scroller animScroller = scroller;
            if (animScroller != null) {
                animScroller.abortAnimation();
                animScroller.startScroll(0, triggerY, 0, endY, animDuration);
                // Moves the end to exactly plus or minus screenHeight, so the animation runs from
                // the release offset to a full page height away.
                animScroller.setFinalY(endY);

            }
            animScroller = scroller;
            while (running && animScroller != null && animScroller.computeScrollOffset()) {
                posY = animScroller.getCurrY();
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

    Runnable backPageRunnable = () -> {
        try {
            Scroller animScroller = scroller;
            if (animScroller != null) {
                animScroller.abortAnimation();
                // A zero delta followed by setFinalY(0) animates from the release offset back to
                // rest at 0.
                animScroller.startScroll(0, (int) posY, 0, 0, animDuration);
                animScroller.setFinalY(0);

            }
            animScroller = scroller;
            while (running && animScroller != null && animScroller.computeScrollOffset()) {
                posY = animScroller.getCurrY();
                if (callBack != null)
                    callBack.callBackRepaint();
                Thread.sleep(1);
                animScroller = scroller;
            }
            if (animScroller != null) animScroller.abortAnimation();
            // This animation finishes by aborting the scroller and clearing running, and it makes
            // no onAnimationOver call.
            if (running) running = false;

        } catch (Exception e) {
            e.printStackTrace();
        }

    };
}
