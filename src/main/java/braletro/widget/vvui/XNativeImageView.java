package braletro.widget.vvui;

import android.content.Context;

import com.tmall.wireless.vaf.virtualview.view.image.NativeImageImp;

/**
 * The native ImageView of XNativeImage: VirtualView's own NativeImageImp, which sizes and lays
 * itself out as the virtual view says.
 */
public class XNativeImageView extends NativeImageImp {

    public XNativeImageView(Context context) {
        super(context);
    }
}
