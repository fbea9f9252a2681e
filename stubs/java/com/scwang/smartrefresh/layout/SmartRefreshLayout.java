// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh:SmartRefreshLayout, not served).
// The served 2.x kernel (io.github.scwang90:refresh-layout-kernel, package com.scwang.smart.refresh)
// does the work: this 1.x layout hosts one 2.x SmartRefreshLayout, moves its own XML children into
// it (a 2.x header/footer child becomes the header/footer, any other child the content), and adapts
// the 1.x listeners and state. Its getState() must return the 1.x RefreshState, which is why it wraps
// the 2.x layout instead of extending it. The 2.x layout reads the srl* attributes of this tag.
package com.scwang.smartrefresh.layout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.scwang.smart.refresh.layout.api.RefreshFooter;
import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;
import com.scwang.smartrefresh.layout.footer.ClassicsFooter;
import com.scwang.smartrefresh.layout.header.ClassicsHeader;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshLoadMoreListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Extends FrameLayout and wraps a 2.x layout, unlike the 1.x class, which extends ViewGroup
 * itself; after inflation getChildCount on this view sees only the wrapped layout.
 */
public class SmartRefreshLayout extends FrameLayout implements RefreshLayout {

    private final com.scwang.smart.refresh.layout.SmartRefreshLayout kernel;

    public SmartRefreshLayout(Context context) {
        this(context, null);
    }

    public SmartRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        kernel = new com.scwang.smart.refresh.layout.SmartRefreshLayout(context, attrs);
        // The shared attributes were meant for this outer view only.
        kernel.setId(View.NO_ID);
        kernel.setBackground(null);
        kernel.setPadding(0, 0, 0, 0);
        kernel.setVisibility(View.VISIBLE);
        kernel.setAlpha(1f);
        kernel.setRefreshHeader(new ClassicsHeader(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Every layout starts with a ClassicsHeader and ClassicsFooter, whereas the 1.x library
        // falls back to BezierRadarHeader and BallPulseFooter when no default creator is set.
        kernel.setRefreshFooter(new ClassicsFooter(context), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        super.addView(kernel, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        List<View> children = new ArrayList<>();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != kernel) {
                children.add(child);
            }
        }
        // The 1.x layout throws when it has more than three children; this stub has no such check
        // and passes each child that is neither header nor footer to setRefreshContent in turn.
        for (View child : children) {
            removeView(child);
            ViewGroup.LayoutParams lp = child.getLayoutParams();
            int w = lp != null ? lp.width : ViewGroup.LayoutParams.MATCH_PARENT;
            int h = lp != null ? lp.height : ViewGroup.LayoutParams.MATCH_PARENT;
            if (child instanceof RefreshHeader) {
                kernel.setRefreshHeader((RefreshHeader) child, w, h);
            } else if (child instanceof RefreshFooter) {
                kernel.setRefreshFooter((RefreshFooter) child, w, h);
            } else {
                kernel.setRefreshContent(child, w, h);
            }
        }
    }

    @Override
    public RefreshLayout finishRefresh() {
        kernel.finishRefresh();
        return this;
    }

    @Override
    public RefreshLayout finishRefresh(int delayed) {
        kernel.finishRefresh(delayed);
        return this;
    }

    @Override
    public RefreshLayout finishRefreshWithNoMoreData() {
        kernel.finishRefreshWithNoMoreData();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore() {
        kernel.finishLoadMore();
        return this;
    }

    @Override
    public RefreshLayout finishLoadMore(int delayed) {
        kernel.finishLoadMore(delayed);
        return this;
    }

    @Override
    public RefreshLayout finishLoadMoreWithNoMoreData() {
        kernel.finishLoadMoreWithNoMoreData();
        return this;
    }

    @Override
    public RefreshLayout setEnableRefresh(boolean enabled) {
        kernel.setEnableRefresh(enabled);
        return this;
    }

    @Override
    public RefreshLayout setEnableLoadMore(boolean enabled) {
        kernel.setEnableLoadMore(enabled);
        return this;
    }

    @Override
    public RefreshLayout setNoMoreData(boolean noMoreData) {
        kernel.setNoMoreData(noMoreData);
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshListener(final OnRefreshListener listener) {
        kernel.setOnRefreshListener(listener == null ? null : layout -> listener.onRefresh(this));
        return this;
    }

    @Override
    public RefreshLayout setOnLoadMoreListener(final OnLoadMoreListener listener) {
        kernel.setOnLoadMoreListener(listener == null ? null : layout -> listener.onLoadMore(this));
        return this;
    }

    @Override
    public RefreshLayout setOnRefreshLoadMoreListener(OnRefreshLoadMoreListener listener) {
        setOnRefreshListener(listener);
        setOnLoadMoreListener(listener);
        return this;
    }

    @Override
    public RefreshState getState() {
        return RefreshState.from(kernel.getState());
    }
}
