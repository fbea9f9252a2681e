// Stand-in for space.sye.z.library's RefreshRecyclerView (jcenter-only, not served), on
// android.support: a SwipeRefreshLayout around a RecyclerView. Depending on its RecyclerMode a
// pull-down calls onPullDown and scrolling to the last row calls onLoadMore; onRefreshCompleted()
// ends either. RecyclerViewManager sets it up.
package space.sye.z.library;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

import space.sye.z.library.listener.OnBothRefreshListener;
import space.sye.z.library.manager.RecyclerMode;

public class RefreshRecyclerView extends SwipeRefreshLayout {

    private final RecyclerView recyclerView;
    private RecyclerMode mode = RecyclerMode.NONE;
    private OnBothRefreshListener listener;
    private boolean loadingMore;

    public RefreshRecyclerView(Context context) {
        this(context, null);
    }

    public RefreshRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        recyclerView = new RecyclerView(context);
        addView(recyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (listener != null && (mode == RecyclerMode.TOP || mode == RecyclerMode.BOTH)) {
                    listener.onPullDown();
                } else {
                    setRefreshing(false);
                }
            }
        });
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                if (dy > 0 && !loadingMore && !isRefreshing() && listener != null
                        && (mode == RecyclerMode.BOTTOM || mode == RecyclerMode.BOTH)
                        && !rv.canScrollVertically(1)) {
                    loadingMore = true;
                    listener.onLoadMore();
                }
            }
        });
    }

    /** The RecyclerView inside. */
    public RecyclerView real() {
        return recyclerView;
    }

    public void setMode(RecyclerMode mode) {
        this.mode = mode == null ? RecyclerMode.NONE : mode;
        setEnabled(this.mode == RecyclerMode.TOP || this.mode == RecyclerMode.BOTH);
    }

    public void setOnBothRefreshListener(OnBothRefreshListener listener) {
        this.listener = listener;
    }

    /** Ends the running pull-down or load-more. */
    public void onRefreshCompleted() {
        setRefreshing(false);
        loadingMore = false;
    }
}
