/*
 * A virtual-view image node that draws into an XNativeImageView and lets ImageBase's
 * auto-dimension settings fix one side from the other. The image loader delivers bitmaps and
 * drawables through setBitmap and setImageDrawable, which set them on the native view; setSrc asks
 * the loader for the source at the native view's current measured size. onParseValueFinished
 * applies the parsed scale type and then binds the source, so the native view is configured only
 * after every attribute has been read. Size queries and layout all go to the native view, and of
 * the two measure specs only the derived side is rewritten before they reach it.
 */
package braletro.widget.vvui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;

public class XNativeImage extends ImageBase {
    private static final String TAG = "XNativeImage_TMTEST";
    protected XNativeImageView imageView;

    public XNativeImage(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
        imageView = new XNativeImageView(context.getContext());
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean cacheable) {
        imageView.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable, boolean cacheable) {
        imageView.setImageDrawable(drawable);
    }

    @Override
    public void setSrc(String src) {
        mSrc = src;
        // Before the first measure the requested size is 0 by 0, since it comes from the native
        // view's measured size.
        mContext.getImageLoader().bindBitmap(mSrc, this, getComMeasuredWidth(),getComMeasuredHeight());
    }

    @Override
    public View getNativeView() {
        return imageView;
    }

    @Override
    public void reset() {
        super.reset();
        // The loader is asked again with a null source, after ImageBase has reset its own state.
        mContext.getImageLoader().bindBitmap(null, this, getComMeasuredWidth(), getComMeasuredHeight());
    }

    @Override
    public void onParseValueFinished() {
        super.onParseValueFinished();
        imageView.setScaleType(IMAGE_SCALE_TYPE.get(mScaleType));
        setSrc(mSrc);
    }

    /**
     * mAutoDimDirection of 1 derives the height from an exact width, and 2 derives the width from
     * an exact height. Other values, or a driving spec that is not exact, pass both specs through.
     * With an exact width of 300, mAutoDimY of 2 and mAutoDimX of 3, the height becomes exactly 200.
     */
    @Override
    public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {
        if (mAutoDimDirection > 0) {
            switch (mAutoDimDirection) {
                case 1:
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(widthMeasureSpec)) {
                        // The cast truncates: an exact width of 100 with mAutoDimY 1 and mAutoDimX
                        // 3 gives a height of 33. The width spec itself is passed on unchanged.
                        int height = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * mAutoDimY / mAutoDimX);
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                    }
                    break;
                case 2:
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(heightMeasureSpec)) {
                        // Mirrors case 1: an exact height of 200 with mAutoDimX 3 and mAutoDimY 2
                        // gives a width of 300, and the height spec is kept.
                        int width = (int) (View.MeasureSpec.getSize(heightMeasureSpec) * mAutoDimX / mAutoDimY);
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                    }
                    break;
                default:
                    break;
            }
        }

        imageView.measureComponent(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Applies the same rewrite as measureComponent but ends in the native view's onComMeasure
        // instead of its measureComponent, so the two framework entry points stay distinct on the
        // native side.
        if (mAutoDimDirection > 0) {
            switch (mAutoDimDirection) {
                case 1:
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(widthMeasureSpec)) {
                        int height = (int) (View.MeasureSpec.getSize(widthMeasureSpec) * mAutoDimY / mAutoDimX);
                        heightMeasureSpec = View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY);
                    }
                    break;
                case 2:
                    if (View.MeasureSpec.EXACTLY == View.MeasureSpec.getMode(heightMeasureSpec)) {
                        int width = (int) (View.MeasureSpec.getSize(heightMeasureSpec) * mAutoDimX / mAutoDimY);
                        widthMeasureSpec = View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY);
                    }
                    break;
                default:
                    break;
            }
        }

        imageView.onComMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        imageView.onComLayout(changed,l,t,r,b);
    }

    @Override
    public int getComMeasuredWidth() {
        return imageView.getComMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return imageView.getComMeasuredHeight();
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        // ImageBase's layout runs first, then the native view takes the same rectangle.
        super.comLayout(l, t, r, b);
        imageView.comLayout(l, t, r, b);
    }

    @Override
    public boolean isContainer() {
        return true;
    }


    public static class Builder implements IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache viewGroupCache) {
            // Each build call creates a fresh node, and with it a fresh native view from the
            // constructor.
            return new XNativeImage(context, viewGroupCache);
        }
    }
}
