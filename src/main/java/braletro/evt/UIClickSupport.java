/*
 * Tangram click support with optimized mode switched on and a defaultClick that ignores every
 * click passed to it.
 */
package braletro.evt;

import android.view.View;

import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.SimpleClickSupport;

public class UIClickSupport extends SimpleClickSupport {

    public UIClickSupport() {
        super();
        setOptimizedMode(true);
    }

    // 默认点击不做任何处理
    @Override
    public void defaultClick(View view, BaseCell cell, int type) {
    }
}
