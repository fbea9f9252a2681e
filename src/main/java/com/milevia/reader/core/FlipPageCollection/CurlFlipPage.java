package com.milevia.reader.core.FlipPageCollection;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Shader;
import android.widget.Scroller;

import com.app.base.PApp;
import com.app.base.rom.AndroidP;

/**
 * Page curl: a corner of the turning page follows the finger. The fold is the perpendicular
 * bisector between the finger and the page corner; beyond it the page underneath shows, darkened
 * near the fold, and the turned part is drawn mirrored over the fold as the back of the paper
 * (background colour, the text faintly through it, shaded towards the crease).
 * Turning forward curls the current page away; turning back curls the previous page in.
 */
public class CurlFlipPage extends FlipPage {
    Thread flipThread;
    protected int animDuration = 800;

    private final int bgColor;
    private final Paint shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint backPaint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
    private final Path flapSide = new Path();
    private final Matrix mirror = new Matrix();
    private final float[] mirrorValues = new float[9];

    /** Where the dragged corner is now. */
    private float touchX;
    private float touchY;
    private float downX;
    /** The page corner being turned: always on the right edge, at the top or bottom. */
    private float cornerX;
    private float cornerY;
    /** A touch in the middle band turns the page with a vertical fold. */
    private boolean middleTurn;
    private float flipPageMaxX;

    public CurlFlipPage(int bgColor, int w, int h) {
        this.bgColor = bgColor;
        screenWidth = w;
        screenHeight = h;
        flipPageMaxX = screenWidth / 10;
        backPaint.setAlpha(40);
        scroller = new Scroller(PApp.getApp().getApplicationContext());
    }

    private void setTouch(float x, float y) {
        touchX = x;
        touchY = middleTurn ? cornerY : y;
    }

    @Override
    public void onDown(float x, float y) {
        // A new touch stops any running animation loop.
        flipping = false;
        running = false;
        downX = x;
        cornerX = screenWidth;
        middleTurn = y > screenHeight / 3f && y < screenHeight * 2 / 3f;
        cornerY = (!middleTurn && y < screenHeight / 2f) ? 0 : screenHeight;
        setTouch(x, y);
        if (callBack != null) callBack.callBackRepaint();
    }

    @Override
    public void onScroll(float x, float y) {
        flipping = true;
        setTouch(x, y);
        if (callBack != null) callBack.callBackRepaint();
    }

    @Override
    public void onUp(float x, float y) {
        running = true;
        // A short drag is cancelled and the page falls back; a longer drag or a tap turns it.
        if (flipping && Math.abs(x - downX) < flipPageMaxX) {
            flipping = false;
            if (callBack != null) callBack.backPage();
            autoFlipBackPage();
        } else {
            autoFlipNextPage();
        }
    }

    /**
     * Moves the corner to its end point: fully turned away (x = -width) or lying flat (the corner
     * itself). complete means finishing the turn in the direction set by setFlipNextPage.
     */
    private void animateTo(boolean complete) {
        try {
            boolean turnAway = complete == flipNextPage;
            int endX = turnAway ? -screenWidth : screenWidth;
            int endY = (int) cornerY;
            Scroller animScroller = scroller;
            if (animScroller != null) {
                animScroller.abortAnimation();
                animScroller.startScroll((int) touchX, (int) touchY, endX - (int) touchX, endY - (int) touchY, animDuration);
            }
            while (running && animScroller != null && animScroller.computeScrollOffset()) {
                touchX = animScroller.getCurrX();
                touchY = animScroller.getCurrY();
                if (callBack != null) callBack.callBackRepaint();
                Thread.sleep(1);
                animScroller = scroller;
            }
            if (animScroller != null) animScroller.abortAnimation();
            if (running) running = false;
            if (callBack != null) callBack.onAnimationOver();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void startAnimation(boolean complete) {
        if (flipThread != null && flipThread.isAlive()) {
            try {
                flipThread.join(3);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        flipThread = new Thread(() -> animateTo(complete));
        flipThread.start();
    }

    @Override
    public void autoFlipNextPage() {
        startAnimation(true);
    }

    @Override
    public void autoFlipBackPage() {
        startAnimation(false);
    }

    @Override
    public void onDraw(Canvas canvas, Bitmap bmPre, Bitmap bmNext) {
        if (!(running || flipping)) {
            canvas.drawBitmap(bmNext, 0, 0, null);
            return;
        }
        Bitmap top = flipNextPage ? bmPre : bmNext;
        Bitmap bottom = flipNextPage ? bmNext : bmPre;

        // Vector from the corner to the dragged point; the corner only moves leftwards.
        float vx = Math.min(touchX - cornerX, -1f);
        float vy = touchY - cornerY;
        float len2 = vx * vx + vy * vy;
        // Where the fold meets the corner's horizontal edge. It may not pass the spine (x = 0),
        // so the drag vector is shortened until it meets it exactly there.
        float foldAtEdge = cornerX - len2 / (2 * -vx);
        if (foldAtEdge < 0) {
            float s = 2 * -vx * cornerX / len2;
            vx *= s;
            vy *= s;
            len2 = vx * vx + vy * vy;
        }
        float len = (float) Math.sqrt(len2);
        if (len < 1) {
            canvas.drawBitmap(top, 0, 0, null);
            return;
        }
        // n: unit normal of the fold pointing to the corner; d: direction of the fold line,
        // which passes through the middle of the corner and the dragged point.
        float nx = -vx / len, ny = -vy / len;
        float dx = -ny, dy = nx;
        float mx = cornerX + vx / 2, my = cornerY + vy / 2;
        float big = 2f * (screenWidth + screenHeight);
        flapSide.reset();
        flapSide.moveTo(mx + dx * big, my + dy * big);
        flapSide.lineTo(mx - dx * big, my - dy * big);
        flapSide.lineTo(mx - dx * big + nx * big, my - dy * big + ny * big);
        flapSide.lineTo(mx + dx * big + nx * big, my + dy * big + ny * big);
        flapSide.close();
        float shade = Math.max(1f, Math.min(len / 2, screenWidth / 4f));

        // 1. The part of the turning page that still lies flat.
        canvas.save();
        AndroidP.clipPathDIFFERENCE(flapSide, canvas);
        canvas.drawBitmap(top, 0, 0, null);
        canvas.restore();

        // 2. The page underneath, in the shadow of the lifted paper near the fold.
        canvas.save();
        canvas.clipPath(flapSide);
        canvas.drawBitmap(bottom, 0, 0, null);
        shadePaint.setShader(new LinearGradient(mx, my, mx + nx * shade, my + ny * shade,
                0x66000000, 0x00000000, Shader.TileMode.CLAMP));
        canvas.drawPaint(shadePaint);
        canvas.restore();

        // 3. The back of the turned part: the page area beyond the fold, mirrored over it.
        float a = dx * dx - dy * dy, b = 2 * dx * dy;
        mirrorValues[0] = a;
        mirrorValues[1] = b;
        mirrorValues[2] = mx - (a * mx + b * my);
        mirrorValues[3] = b;
        mirrorValues[4] = -a;
        mirrorValues[5] = my - (b * mx - a * my);
        mirrorValues[6] = 0;
        mirrorValues[7] = 0;
        mirrorValues[8] = 1;
        mirror.setValues(mirrorValues);
        canvas.save();
        canvas.concat(mirror);
        canvas.clipRect(0, 0, screenWidth, screenHeight);
        canvas.clipPath(flapSide);
        canvas.drawColor(bgColor);
        canvas.drawBitmap(top, 0, 0, backPaint);
        shadePaint.setShader(new LinearGradient(mx, my, mx + nx * shade, my + ny * shade,
                new int[]{0x55000000, 0x18000000, 0x00000000}, new float[]{0f, 0.4f, 1f}, Shader.TileMode.CLAMP));
        canvas.drawPaint(shadePaint);
        canvas.restore();
        shadePaint.setShader(null);
    }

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
    }

    @Override
    public void setScreenSize(int w, int h) {
        screenWidth = w;
        screenHeight = h;
        flipPageMaxX = w / 10;
    }

    @Override
    public void setFlipNextPage(boolean flipNextPage) {
        this.flipNextPage = flipNextPage;
    }

    @Override
    public void stopAnimation() {
        running = false;
    }
}
