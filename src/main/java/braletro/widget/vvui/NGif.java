/*
 * Wraps an NGifView as a VirtualView image. The constructor builds the native view and links it
 * back to this object. Bitmaps, drawables and sources go straight to it, and measure and layout
 * calls are forwarded, so the virtual tree sees the native view's own sizes.
 */
package braletro.widget.vvui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;

/**
 * Virtual GIF image backed by NGifView, which loads the source by its scheme. Sizes and layout are
 * delegated to the native view.
 */
public class NGif extends ImageBase {
    protected NGifView gifView;

    public NGif(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
        gifView = new NGifView(context.getContext());
        gifView.setVirtualView(this);
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean cacheable) {
        // The cacheable flag is not used; the bitmap is shown as given.
        gifView.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable, boolean cacheable) {
        gifView.setImageDrawable(drawable);
    }

    /**
     * A null source is kept but not loaded.
     */
    @Override
    public void setSrc(String src) {
        // Stored before the null check so onParseValueFinished can pass it on again later.
        mSrc = src;
        if (src != null) {
            gifView.setSrc(src);
        }
    }

    @Override
    public View getNativeView() {
        return gifView;
    }

    @Override
    public void onParseValueFinished() {
        super.onParseValueFinished();
        // Once super has applied the parsed attributes, the scale type is mapped onto the native
        // view and the stored source goes through setSrc again, so a non-null source reaches
        // NGifView after parsing.
        gifView.setScaleType(IMAGE_SCALE_TYPE.get(mScaleType));
        setSrc(mSrc);
    }

    @Override
    public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {
        gifView.measureComponent(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        gifView.onComMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        gifView.onComLayout(changed, l, t, r, b);
    }

    @Override
    public int getComMeasuredWidth() {
        return gifView.getComMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return gifView.getComMeasuredHeight();
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        // The virtual frame and the native view get the same bounds.
        super.comLayout(l, t, r, b);
        gifView.comLayout(l, t, r, b);
    }

    public static class Builder implements IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache viewCache) {
            return new NGif(context, viewCache);
        }
    }
}
