// Stand-in for com.nalan.swipeitem's DividerItemDecoration (JitPack-only, not served): the served
// androidx DividerItemDecoration, which draws the theme's list divider between the rows
// (orientation 0 = HORIZONTAL, 1 = VERTICAL).
package com.nalan.swipeitem;

import android.content.Context;

public class DividerItemDecoration extends androidx.recyclerview.widget.DividerItemDecoration {

    public DividerItemDecoration(Context context, int orientation) {
        super(context, orientation);
    }
}
