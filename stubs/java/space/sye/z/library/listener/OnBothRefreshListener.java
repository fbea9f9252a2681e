// Stand-in for space.sye.z.library (RefreshRecyclerView, jcenter-only, not served): the listener of
// a list that refreshes at the top and loads more at the bottom.
package space.sye.z.library.listener;

public interface OnBothRefreshListener {

    void onPullDown();

    void onLoadMore();
}
