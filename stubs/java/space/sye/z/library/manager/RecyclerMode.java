// Stand-in for space.sye.z.library (RefreshRecyclerView, jcenter-only, not served): which ends of
// the list refresh - TOP pull-down, BOTTOM load-more, BOTH or NONE.
package space.sye.z.library.manager;

public enum RecyclerMode {
    NONE,
    TOP,
    BOTTOM,
    BOTH
}
