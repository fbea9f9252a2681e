/*
 * Shows the current page sliding over or off the page beneath it along the x axis, with a narrow
 * shadow on the moving edge. Touch handling matches the horizontal slide: onScroll stores a
 * clamped offset in posX, and onUp either snaps back or completes the flip. A worker thread then
 * steps a Scroller and requests repaints until it finishes or running is cleared. onDraw clips the
 * stationary page to the area not covered by the moving one before drawing the moving page on top.
 */
package com.milevia.reader.core.FlipPageCollection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.widget.Scroller;

import com.app.base.PApp;
import com.milevia.reader.core.view.BookView;

public class OverlapFlipPage extends FlipPage {
    Thread flipThread;

    private float posX = 0;
    private float startPosX = 0;
    /**
     * Release distance below which the gesture snaps back; it is a tenth of the screen width.
     */
    private float flipPageMaxX = 0;

    protected int animDuration = 1000;

    //draws the edge shadow at startX; negative values count from the right side
    private void drawEdge(Canvas canvas, int startX) {
        canvas.save();
        // For example, on a 1080-wide canvas a startX of -15 becomes 1065, so the 15-px shadow
        // band touches the right edge.
        if (startX < 0) startX += canvas.getWidth();
        BookView.edgeLRShadowDrawable.setBounds(startX, 0, startX + 15, canvas.getHeight());
        BookView.edgeLRShadowDrawable.draw(canvas);
        canvas.restore();
    }


    public OverlapFlipPage(int index, int fontColor, int w, int h) {

        this.pageIndex = index;

        screenWidth = w;
        screenHeight = h;
        flipPageMaxX = screenWidth / 10;
        scroller = new Scroller(PApp.getApp().getApplicationContext());
    }

    /**
     * Moves posX to a full width in the flip direction, then reports onAnimationOver.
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
                // Pins the end to exactly plus or minus screenWidth instead of the release point
                // plus that amount.
                animScroller.setFinalX(endTail);
            }
            animScroller = scroller;
            while (running && animScroller != null && animScroller.computeScrollOffset()) {
                posX = animScroller.getCurrX();
                if (callBack != null)
                    callBack.callBackRepaint();
                Thread.sleep(1);
                // The scroller is re-read on each pass, so the loop ends if the field becomes
                // null.
                animScroller = scroller;
            }
            animScroller = scroller;
            if (animScroller != null) animScroller.abortAnimation();
            if (running) running = false;
            if (callBack != null) callBack.onAnimationOver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    };

    @Override
    public void autoFlipBackPage() {
        // After clear has nulled the runnable, this does nothing.
        if (backPageRunnable != null) {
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
            flipThread = new Thread(backPageRunnable);
            flipThread.start();
        }
    }

    @Override
    public void autoFlipNextPage() {
        if (nextPageRunnable != null) {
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
            flipThread = new Thread(nextPageRunnable);
            flipThread.start();
        }
    }

    Runnable backPageRunnable = () -> {
        try {
            Scroller animScroller = scroller;

            if (animScroller != null) {
                animScroller.abortAnimation();
                // A zero delta followed by setFinalX(0) animates from the release point back to
                // rest at 0.
                animScroller.startScroll((int) posX, 0, 0, 0, animDuration);
                animScroller.setFinalX(0);
            }
            animScroller = scroller;
            while (running && animScroller != null && animScroller.computeScrollOffset()) {
                animScroller.computeScrollOffset();
                posX = animScroller.getCurrX();
                if (callBack != null)
                    callBack.callBackRepaint();
                Thread.sleep(1);
                animScroller = scroller;
            }

            animScroller = scroller;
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
        // With the runnables gone, neither auto flip method starts another thread.
        backPageRunnable = null;
    }

    @Override
    public void onDown(float x, float y) {

        flipping = false;
        // A new touch stops the worker loop at its next check and measures the drag from this x.
        running = false;
        posX = 0;
        startPosX = x;


        if (callBack != null) {
            callBack.callBackRepaint();
        }

    }

    @Override
    public void onDraw(Canvas canvas, Bitmap bmCur, Bitmap bmNext) {

        float moveX = posX;


        if (running || flipping) {

            if (flipNextPage) {

                canvas.save();
                // When the flip is to the next page, the next page stays fixed and is shown only
                // right of the moving page's edge. For example, with width 1080 and moveX -400, it
                // fills 680 to 1080 while the current page slides to -400.
                canvas.clipRect(screenWidth + moveX, 0, screenWidth, screenHeight);
                canvas.drawBitmap(bmNext, 0, 0, null);
                canvas.restore();
                canvas.drawBitmap(bmCur, moveX, 0, null);
                // The shadow is drawn only while more than 15 px of the moving page is still on
                // screen.
                if (screenWidth + moveX > 15) drawEdge(canvas, (int) (screenWidth + moveX));
            } else {
                canvas.save();
                // For the previous page, the current page stays fixed right of moveX while the
                // incoming page slides in from the left, ending at moveX.
                canvas.clipRect(moveX, 0, screenWidth, screenHeight);
                canvas.drawBitmap(bmCur, 0, 0, null);
                canvas.restore();
                canvas.drawBitmap(bmNext, moveX - screenWidth, 0, null);
                if (moveX > 15) drawEdge(canvas, (int) moveX);
            }

        } else {
            canvas.drawBitmap(bmNext, 0, 0, null);
            // At rest the shadow band is drawn along the left edge.
            drawEdge(canvas, 0);
        }
    }

    @Override
    public void onScroll(float x, float y) {

        flipping = true;
        // Clamped so the drag cannot go against the flip direction; the offset stays at or below 0
        // for the next page and at or above 0 for the previous page.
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

        // A release under the threshold reports backPage and animates back, while a longer drag or
        // a tap completes the flip.
        if (flipping && (Math.abs(posX) < flipPageMaxX)) {
            flipping = false;
            if (callBack != null) {
                callBack.backPage();
            }
            autoFlipBackPage();
        } else {
            autoFlipNextPage();
        }
    }


    @Override
    public void setFlipNextPage(boolean flipNextPage) {
        this.flipNextPage = flipNextPage;
    }

    @Override
    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        flipPageMaxX = w / 10;
    }

    @Override
    public void stopAnimation() {
        running = false;
    }


}
