// Stand-in for space.sye.z.library's RecyclerViewManager (RefreshRecyclerView, jcenter-only, not
// served), on android.support: collects the adapter, layout manager, mode and listeners, then puts
// them into a RefreshRecyclerView.
package space.sye.z.library.manager;

import android.content.Context;
import android.support.v7.widget.RecyclerView;

import space.sye.z.library.RefreshRecyclerView;
import space.sye.z.library.adapter.RefreshRecyclerViewAdapter;
import space.sye.z.library.listener.OnBothRefreshListener;

public class RecyclerViewManager {

    private final RecyclerView.Adapter<?> adapter;
    private final RecyclerView.LayoutManager layoutManager;
    private RecyclerMode mode = RecyclerMode.NONE;
    private OnBothRefreshListener onBothRefreshListener;
    private RefreshRecyclerViewAdapter.OnItemClickListener onItemClickListener;

    private RecyclerViewManager(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        this.adapter = adapter;
        this.layoutManager = layoutManager;
    }

    public static RecyclerViewManager with(RecyclerView.Adapter<?> adapter, RecyclerView.LayoutManager layoutManager) {
        return new RecyclerViewManager(adapter, layoutManager);
    }

    public RecyclerViewManager setMode(RecyclerMode mode) {
        this.mode = mode;
        return this;
    }

    public RecyclerViewManager setOnBothRefreshListener(OnBothRefreshListener listener) {
        this.onBothRefreshListener = listener;
        return this;
    }

    public RecyclerViewManager setOnItemClickListener(RefreshRecyclerViewAdapter.OnItemClickListener listener) {
        this.onItemClickListener = listener;
        return this;
    }

    public RecyclerViewManager into(RefreshRecyclerView view, Context context) {
        RefreshRecyclerViewAdapter wrapper = new RefreshRecyclerViewAdapter(adapter);
        wrapper.setOnItemClickListener(onItemClickListener);
        view.real().setLayoutManager(layoutManager);
        view.real().setAdapter(wrapper);
        view.setMode(mode);
        view.setOnBothRefreshListener(onBothRefreshListener);
        return this;
    }
}
