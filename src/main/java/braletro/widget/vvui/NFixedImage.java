/*
 * A virtual-view image node that draws into a FixedImageView and keeps that view at a fixed aspect
 * ratio. The constructor resolves the attribute names fixedWidthFlag and fixedRatio to ids through
 * the string loader, and the setAttribute overloads catch those ids, storing literal values in
 * fields or handing expressions to the view cache. Once parsing finishes, onParseValueFinished
 * copies scale type, flag and ratio into the native view and binds the source through the image
 * loader, whose result comes back through setBitmap or setImageDrawable. Measurement rewrites one
 * spec from the other before handing both to the native view, and each size query and layout call
 * is answered by that view.
 */
package braletro.widget.vvui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;

import com.libra.Utils;
import com.libra.expr.common.StringSupport;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;

public class NFixedImage extends ImageBase{
    private static final String TAG = "NativeImageImp_TMTEST";
    private boolean fixedFlag = true;
    private float fixedRatio = 1.0F;
    protected FixedImageView fixedImageView;
    private int fixedFlagId;
    private int fixedRatioFlagId;

    public NFixedImage(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
        fixedImageView = new FixedImageView(context.getContext());
        StringSupport stringSupport = context.getStringLoader();

        // The ids are looked up once here and compared against every incoming key in the
        // setAttribute overloads.
        fixedFlagId = stringSupport.getStringId("fixedWidthFlag",false);
        fixedRatioFlagId = stringSupport.getStringId("fixedRatio",false);
    }


    @Override
    protected boolean setAttribute(int key, float value) {
        // A float fixedRatio is stored as is; any other float key goes on to ImageBase.
        if (key == fixedRatioFlagId){
            fixedRatio = value;
            return true;
        }

        return super.setAttribute(key,value);
    }

    @Override
    protected boolean setAttribute(int key, int value) {
        // Any non-zero int turns the flag on, so only 0 selects height-driven sizing.
        if (key == fixedFlagId){
            fixedFlag = value != 0;
            return true;
        }

        return super.setAttribute(key,value);
    }

    @Override
    protected boolean setAttribute(int key, String executor) {
        if (key == fixedRatioFlagId) {
            // Only expression strings are queued in the view cache for later evaluation; a plain
            // string is still reported as handled and leaves the field unchanged.
            if (Utils.isEL(executor)) {
                mViewCache.put(this, fixedRatioFlagId, executor, 1);
            }
            return true;
        }else if (key == fixedFlagId) {
            if (Utils.isEL(executor)) {
                mViewCache.put(this, fixedFlagId, executor, 0);
            }
            return true;
        }
        return super.setAttribute(key, executor);
    }

    @Override
    public void setBitmap(Bitmap bitmap, boolean cacheable) {
        fixedImageView.setImageBitmap(bitmap);
    }

    @Override
    public void setImageDrawable(Drawable drawable, boolean cacheable) {
       fixedImageView.setImageDrawable(drawable);
    }

    @Override
    public void setSrc(String src) {
        mSrc = src;
        // The requested size is the native view's current measured size, which is 0 by 0 until
        // that view has been measured.
        mContext.getImageLoader().bindBitmap(mSrc, this, getComMeasuredWidth(),getComMeasuredHeight());
    }

    @Override
    public View getNativeView() {
        return fixedImageView;
    }

    @Override
    public void onParseValueFinished() {
        super.onParseValueFinished();
        // The flag and ratio are copied here, after every attribute has been set, so the native
        // view receives the final values; the source is bound last.
        fixedImageView.setScaleType(IMAGE_SCALE_TYPE.get(mScaleType));
        fixedImageView.setFixedWidth(fixedFlag);
        fixedImageView.setScaleRatio(fixedRatio);
        setSrc(mSrc);
    }

    @Override
    public void reset() {
        super.reset();
        mContext.getImageLoader().bindBitmap(null, this, getComMeasuredWidth(), getComMeasuredHeight());
    }




    @Override
    public void measureComponent(int widthMeasureSpec, int heightMeasureSpec) {
        // With the flag on, the height becomes exact at width times ratio, truncated: a width of
        // 333 and ratio 0.5 give 166. With it off, the width becomes exact at height times ratio,
        // so a height of 300 and ratio 1.5 give 450. The driving spec's mode is not checked, so an
        // unspecified width of size 0 yields an exact height of 0.
        if (fixedFlag){
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) * fixedRatio), View.MeasureSpec.EXACTLY);

        }else{
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(heightMeasureSpec) * fixedRatio), View.MeasureSpec.EXACTLY);
        }
        fixedImageView.measureComponent(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Same rewrite as measureComponent, and it also ends in the native view's
        // measureComponent, so both entry points go through View.measure rather than onMeasure.
        if (fixedFlag){
            heightMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(widthMeasureSpec) * fixedRatio), View.MeasureSpec.EXACTLY);

        }else{
            widthMeasureSpec = View.MeasureSpec.makeMeasureSpec((int) (View.MeasureSpec.getSize(heightMeasureSpec) * fixedRatio), View.MeasureSpec.EXACTLY);
        }
        fixedImageView.measureComponent(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        fixedImageView.onComLayout(changed,l,t,r,b);
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        // The node's own layout runs first, then the native view is placed at the same rectangle.
        super.comLayout(l, t, r, b);
        fixedImageView.comLayout(l, t, r, b);
    }

    @Override
    public int getComMeasuredWidth() {
        return fixedImageView.getComMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return fixedImageView.getComMeasuredHeight();
    }

    @Override
    public boolean isContainer() {
        return true;
    }


    public static class Builder implements IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache viewGroupCache) {
            return new NFixedImage(context, viewGroupCache);
        }
    }
}
