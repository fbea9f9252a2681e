package braletro.widget.vvui;

import android.content.Context;
import android.view.View;

import com.tmall.wireless.vaf.virtualview.container.ClickHelper;
import com.tmall.wireless.vaf.virtualview.core.IContainer;
import com.tmall.wireless.vaf.virtualview.core.IView;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;

import braletro.glide.VVGlideHelper;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifImageView;

public class NGifView extends GifImageView implements IContainer, IView, VVGlideHelper.IImageView {
    private static final String TAG = "NativeImageImp_TMTEST";

    public NGifView(Context context) {
        super(context);
    }

    @Override
    public void onComMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    @Override
    public void onComLayout(boolean changed, int l, int t, int r, int b) {
        onLayout(changed, l, t, r, b);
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
    public void attachViews() {

    }

    @Override
    public View getHolderView() {
        return this;
    }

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

    protected ViewBase virtualView;
    protected String src;

    /**
     * src must be non-null, as startsWith is called on it directly. The three local prefixes are
     * matched case-sensitively while http and https are matched in any case; a source matching
     * none of them changes neither drawable nor visibility.
     */
    public void setSrc(String src) {
        this.src = src;
            if(src.startsWith("file://")){
                try {
                    GifDrawable drawable = new GifDrawable(src.replace("file://", ""));
                    setImageDrawable(drawable);
                    setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (src.startsWith("assets://")){
                try {
                    GifDrawable drawable = new GifDrawable(this.getResources().getAssets(), src.replace("assets://", ""));
                    setImageDrawable(drawable);
                    setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (src.startsWith("res_id://")){
                try {
                    Object imagePath = VVGlideHelper.oriURL(src);
                    // The cast unboxes the helper's result, so for this prefix oriURL must return
                    // an Integer resource id; anything else throws a ClassCastException, which the
                    // IOException handler does not catch.
                    int id = (int) imagePath;
                    GifDrawable drawable = new GifDrawable(this.getResources(), id);
                    setImageDrawable(drawable);
                    setVisibility(View.VISIBLE);
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }else if (src.toLowerCase().startsWith("http://")||src.toLowerCase().startsWith("https://")){
                // hidden until the asynchronous load delivers the file
                setVisibility(View.INVISIBLE);
                VVGlideHelper.loadImageAysncly(this.getContext(), src, this);
            }


    }

    @Override
    public void setImage(String url, String fileName){

        // src is assigned before the asynchronous request starts, so after a newer setSrc call
        // this check drops the older download.
        if (url != null && url.equals(src)){

            try {
                GifDrawable drawable = new GifDrawable(fileName);
                setImageDrawable(drawable);
                setVisibility(View.VISIBLE);
            } catch (IOException e) {
                e.printStackTrace();
            }

        }
    }
    @Override
    public void onImageLoadedFail(String url) {
        if (url != null && url.equals(src)){
            // GONE also gives up the layout space, unlike the INVISIBLE state used while loading.
            setVisibility(View.GONE);
        }
    }
    @Override
    public void destroy() {

    }
}
