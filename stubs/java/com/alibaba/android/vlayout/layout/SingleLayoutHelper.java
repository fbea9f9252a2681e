// Stand-in for vlayout's SingleLayoutHelper (served vlayout is android.support only): a section of
// one full-width row.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class SingleLayoutHelper extends LayoutHelper {
}
