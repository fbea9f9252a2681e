// Stand-in for vlayout's LayoutHelper (com.alibaba.android:vlayout is served only on
// android.support, while the main program uses androidx RecyclerView). In this stand-in every
// section is laid out as full-width rows of one vertical list by VirtualLayoutManager; a helper
// names how a section's rows are meant to be arranged, and DelegateAdapter keeps it per section.
package com.alibaba.android.vlayout;

public abstract class LayoutHelper {

    private int start = -1;
    private int end = -1;

    /** Sets the first and last position (in the DelegateAdapter) of the rows this helper lays out. */
    public void setRange(int start, int end) {
        this.start = start;
        this.end = end;
    }

    /** First position of this helper's rows in the DelegateAdapter, or -1 when it has none. */
    public int getRangeStart() {
        return start;
    }

    /** Last position of this helper's rows in the DelegateAdapter, or -1 when it has none. */
    public int getRangeEnd() {
        return end;
    }
}
