// Stand-in for vlayout's LinearLayoutHelper (served vlayout is android.support only): a section
// whose rows are stacked one below the other.
package com.alibaba.android.vlayout.layout;

import com.alibaba.android.vlayout.LayoutHelper;

public class LinearLayoutHelper extends LayoutHelper {
}
