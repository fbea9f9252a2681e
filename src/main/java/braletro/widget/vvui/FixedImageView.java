/*
 * An image view that acts as the native holder of a virtual-view node: setVirtualView links the
 * node and this view to each other, and each Com measure or layout call from the framework goes
 * straight to the platform ImageView methods. It also stores a fixed-width flag and a scale ratio,
 * which NFixedImage copies in after parsing, while the aspect calculation itself happens in
 * NFixedImage before the specs reach this view.
 */
package braletro.widget.vvui;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.View;

import com.tmall.wireless.vaf.virtualview.container.ClickHelper;
import com.tmall.wireless.vaf.virtualview.core.IContainer;
import com.tmall.wireless.vaf.virtualview.core.IView;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;

public class FixedImageView extends AppCompatImageView implements IContainer, IView {
    /**
     * True means the width is given and the height follows from it; NFixedImage sets this from its
     * fixedWidthFlag attribute.
     */
    protected boolean fixedWidth = true;
    private float scaleRatio = 1f;

    public boolean isFixedWidth() {
        return fixedWidth;
    }

    public FixedImageView setFixedWidth(boolean fixedWidth) {
        this.fixedWidth = fixedWidth;
        return this;
    }

    public float getScaleRatio() {
        return scaleRatio;
    }

    public FixedImageView setScaleRatio(float scaleRatio) {
        this.scaleRatio = scaleRatio;
        return this;
    }



    /**
     * Returns the same field as getVirtualView; setmVirtualView, unlike setVirtualView, only
     * assigns it, without setting the hold view or building a ClickHelper.
     */
    public ViewBase getmVirtualView() {
        return virtualView;
    }

    public FixedImageView setmVirtualView(ViewBase virtualView) {
        this.virtualView = virtualView;
        return this;
    }

    public FixedImageView(Context context) {
        super(context);
    }

    public FixedImageView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public FixedImageView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    protected ViewBase virtualView;

    @Override
    public void attachViews() {

    }

    @Override
    public View getHolderView() {
        return this;
    }

    /**
     * The node must be non-null, since setHoldView is called on it right after it is stored; a
     * ClickHelper is then built around this view.
     */
    @Override
    public void setVirtualView(ViewBase viewBase) {
        this.virtualView = viewBase;
        viewBase.setHoldView(this);
        new ClickHelper(this);
    }

    @Override
    public int getType() {
        return -1;
    }

    @Override
    public ViewBase getVirtualView() {
        return this.virtualView;
    }

    /**
     * Calls onMeasure directly, skipping the spec caching and layout-request checks of
     * View.measure(), which measureComponent goes through instead.
     */
    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int left, int top, int right, int bottom) {
        onLayout(changed, left, top, right, bottom);
    }

    @Override
    public int getComMeasuredWidth() {
        return getMeasuredWidth();
    }

    @Override
    public int getComMeasuredHeight() {
        return getMeasuredHeight();
    }

    @Override
    public void measureComponent(int widthSpec, int heightSpec) {
        measure(widthSpec, heightSpec);
    }

    @Override
    public void comLayout(int l, int t, int r, int b) {
        layout(l, t, r, b);
    }

    @Override
    public void destroy() {

    }
}
