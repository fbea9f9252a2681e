package braletro.widget.vvui;

import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.core.ViewBase;
import com.tmall.wireless.vaf.virtualview.core.ViewCache;
import com.tmall.wireless.vaf.virtualview.view.text.NativeText;

/**
 * Virtual text backed by a native TextView (VirtualView's NativeText), registered under this
 * app's own widget type id.
 */
public class ANativeText extends NativeText {

    public ANativeText(VafContext context, ViewCache viewCache) {
        super(context, viewCache);
    }

    public static class Builder implements IBuilder {
        @Override
        public ViewBase build(VafContext context, ViewCache viewCache) {
            return new ANativeText(context, viewCache);
        }
    }
}
