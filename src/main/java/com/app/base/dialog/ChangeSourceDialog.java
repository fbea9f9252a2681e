/*
 * Fetches, for the book and chapter in readStartData, a list of other content sources and lets the
 * user pick one. initView sizes the window and wires a SmartRefreshLayout list plus loading, empty
 * and network-error views. getSourceData toggles those views around a single network load whose
 * result replaces mListItems, the list the adapter reads directly. Tapping a row dismisses the
 * dialog and passes the chosen source with readStartData to the weakly held ReadActivity. The
 * dismiss listener cancels a pending load through the stored Disposable.
 */
package com.app.base.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.app.base.client.BookContent3RdSource;
import com.app.base.net.NetWorkUtil;
import com.app.base.rom.AndroidP;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.JSONHandle;
import com.app.base.wr.widget.RecyclerViewItemDecoration;
import com.milevia.reader.R;
import com.milevia.reader.core.model.ReadStartData;
import com.milevia.reader.widget.EmptyViewLayout;
import com.milevia.reader.widget.LoadingLayout;
import com.milevia.reader.widget.NetworkErrorLayout;
import com.milevia.ui.ReadActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.scwang.smartrefresh.layout.constant.RefreshState;

import io.reactivex.disposables.Disposable;

import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.LinkedList;
import java.util.List;

/**
 * Centred list of alternative content sources for the read screen. The constructor runs initView(),
 * whose layouts show() touches.
 */
public class ChangeSourceDialog extends Dialog {
    private EmptyViewLayout mEmptyViewLayout;
    private LoadingLayout mLoadingLayout;
    private NetworkErrorLayout mNetworkErrLayout;
    private SmartRefreshLayout refreshLayout;
    /**
     * Set to true before each load begins, not when it ends; only the dismiss listener clears it.
     */
    private boolean isLoadedData = false;
    /**
     * Backing data for the adapter; updateData replaces its whole content, so each load result
     * wipes the previous list.
     */
    private final LinkedList<BookContent3RdSource> mListItems = new LinkedList<>();
    /**
     * Created in the field initializer, which runs before the constructor body, so initView can
     * attach it to the RecyclerView.
     */
    private CommonTaleAdapter mAdapter = new CommonTaleAdapter();
    RecyclerView recyclerView;
    /**
     * Subscription of the most recent load, captured in onSubscribe so the dismiss listener can
     * cancel it.
     */
    Disposable disposable = null;
    /**
     * Held weakly so an open dialog does not keep the read screen alive; row clicks check it is
     * still present.
     */
    WeakReference<ReadActivity> activityRef;
    ReadStartData readStartData;

    public ChangeSourceDialog(ReadActivity context, ReadStartData readStartData) {
        super(context, R.style.dialog_noboder);
        activityRef = new WeakReference<>(context);
        this.readStartData = readStartData;
        this.setCancelable(true);
        // Builds and wires every view now, so the view fields are set before show can call
        // getSourceData.
        initView(context, null, null, null);
    }

    /**
     * Shows the loading view while the list is empty, then loads the other sources of the current
     * chapter off the main thread. An empty answer shows the empty view; a failure shows the
     * network error view when there is no list to keep.
     */
    private void getSourceData() {
        // During a pull-to-refresh the current rows stay visible; only an empty list switches to
        // the loading view.
        if (mListItems.isEmpty()) {
            refreshLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.VISIBLE);
        } else {
            refreshLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
            mAdapter.notifyDataSetChanged();
        }
        // Error and empty views stay hidden while the load runs; the callbacks below choose what
        // replaces them.
        mNetworkErrLayout.setVisibility(View.GONE);
        mEmptyViewLayout.setVisibility(View.GONE);
        RxUtil.<List<BookContent3RdSource>>IO2Main(e -> {
            // The request path is built from the source book id, the book title read from the
            // local database, and the start chapter name. Each segment is URL-encoded as UTF-8, so
            // a title such as "Tale One/Two" is sent as "Tale+One%2FTwo" and stays one segment.
            String bookName = XApp.getInstance().getDBHelper().getBookDataById(readStartData.getSrcBookId()).getTitle();
            e.onNext(JSONHandle.parseSourceList(NetWorkUtil.getNetString("https://api.booksource.example/UrlSource/"
                    + URLEncoder.encode(readStartData.getSrcBookId(), "utf-8") + "/" + URLEncoder.encode(bookName, "utf-8") + "/"
                    + URLEncoder.encode(readStartData.getStartChapter().name, "utf-8") + "/index.html")));
        }).subscribe(new EmptyObserver<List<BookContent3RdSource>>() {
            @Override
            public void onSubscribe(Disposable d) {
                disposable = d;
            }

            @Override
            public void onNext(List<BookContent3RdSource> list) {
                // An empty answer also clears rows from an earlier load before the empty view is
                // shown.
                mAdapter.updateData(list);
                // Stops the refresh spinner; an empty list ends it in the no-more-data state.
                updateRereshLayoutState(!list.isEmpty());
                mLoadingLayout.setVisibility(View.GONE);
                refreshLayout.setVisibility(list.isEmpty() ? View.GONE : View.VISIBLE);
                mEmptyViewLayout.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
            }

            @Override
            public void onError(Throwable e) {
                // Tests the rows already held: with rows the refresh ends normally and the old
                // list stays on screen.
                updateRereshLayoutState(!mListItems.isEmpty());
                mLoadingLayout.setVisibility(View.GONE);
                if (mListItems.isEmpty()) {
                    refreshLayout.setVisibility(View.GONE);
                    mNetworkErrLayout.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * Ends whichever SmartRefreshLayout action is in progress. Refreshing or Loading finish
     * normally when hasData is true and in the no-more-data state otherwise. Any other state is
     * left alone, as on a first load started from show.
     */
    private void updateRereshLayoutState(boolean hasData) {
        RefreshState state = refreshLayout.getState();
        if (state == RefreshState.Refreshing) {
            if (hasData)
                refreshLayout.finishRefresh();
            else
                refreshLayout.finishRefreshWithNoMoreData();
        } else if (state == RefreshState.Loading) {
            if (hasData) {
                refreshLayout.finishLoadMore();

            } else
                refreshLayout.finishLoadMoreWithNoMoreData();
        }
    }

    private class CommonTaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater inflater = LayoutInflater.from(XApp.getInstance());

        @Override
        public int getItemCount() {
            return mListItems.size();
        }

        @Override
        public int getItemViewType(int position) {
            // Rows holding a BookContent3RdSource get view type 1, the type onCreateViewHolder
            // inflates.
            if (mListItems.get(position) instanceof BookContent3RdSource) {
                return 1;
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (holder instanceof NoveViewHolder) {
                ((NoveViewHolder) holder).setData(mListItems.get(position));
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType == 1) {
                // Inflated with no parent, so the item root's XML layout params are dropped; full
                // width and wrap-content height are set here instead.
                View mView = inflater.inflate(R.layout.base_source_item_layout, null);
                mView.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                return new NoveViewHolder(mView);
            }
            return null;
        }

        /**
         * Clears and refills the shared list, then redraws every row; called from onNext.
         */
        public synchronized void updateData(List<BookContent3RdSource> data) {
            mListItems.clear();
            mListItems.addAll(data);
            notifyDataSetChanged();
        }
    }

    private class NoveViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        BookContent3RdSource source;

        public NoveViewHolder(View itemView) {
            super(itemView);
            // Acts only once a source is bound and the activity is still present and not
            // destroyed. The dialog is dismissed before the activity switches source, which also
            // triggers the dismiss listener.
            itemView.setOnClickListener(v -> {
                if (source != null && source instanceof BookContent3RdSource) {
                    ReadActivity readActivity = activityRef.get();
                    if (readActivity != null && !AndroidP.isActivityDestroyed(readActivity)) {
                        dismiss();
                        readActivity.doChangeSourceReadChapter(source, readStartData);
                    }
                }
            });

            txtName = itemView.findViewById(R.id.txt_title);
        }

        public void setData(BookContent3RdSource entity) {
            this.source = entity;
            XMViewUtil.setText(txtName, entity.WebName);
        }
    }

    public void initView(Activity activity, String title, String negativeButtonText, String positiveButtonText) {
        // Inflated from the application context with no parent; setContentView supplies the layout
        // params.
        View view = LayoutInflater.from(activity.getApplicationContext()).inflate(R.layout.base_get_source_list_dialog, null);

        this.setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // lp is edited here but only applied by setAttributes after the listeners are wired.
        Window dialogWindow = this.getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();

        this.setContentView(view);
        dialogWindow.setWindowAnimations(R.style.dialog_noboder);
        dialogWindow.setGravity(Gravity.CENTER);
        // Window size is a share of the screen: a 1080 by 1920 screen gives 918 by 1440 pixels,
        // truncated by the int casts.
        lp.width = (int) ((float) XApp.getInstance().getScreenWidth() * 0.85f);
        lp.height = (int) ((float) XApp.getInstance().getScreenHeight() * 0.75f);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChangeSourceDialog.this.dismiss();
            }
        });

        refreshLayout = (SmartRefreshLayout) view.findViewById(R.id.refreshLayout);
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instanceForDividerSizeWidthDefaultColor(4));
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        recyclerView.setLayoutManager(mLayoutManager);
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

        mEmptyViewLayout = (EmptyViewLayout) view.findViewById(R.id.empty_view);
        mEmptyViewLayout.setMessage(R.string.hint_source_no_source_list);
        mLoadingLayout = (LoadingLayout) view.findViewById(R.id.pb_loading);
        mNetworkErrLayout = (NetworkErrorLayout) view.findViewById(R.id.networkTips);
        // Retrying from the error view and pulling to refresh both load the list again.
        mNetworkErrLayout.setRefreshListener(() -> {
            isLoadedData = true;
            getSourceData();
        });

        // Pull-down refresh reloads the list; load-more is switched off, so there is no paging.
        refreshLayout.setEnableRefresh(true);
        refreshLayout.setEnableLoadMore(false);
        refreshLayout.setOnRefreshListener(refresh -> {
            isLoadedData = true;
            getSourceData();
        });

        dialogWindow.setAttributes(lp);

        // Disposes any pending subscription on dismiss and drops the reference, so a later load
        // starts with no leftover disposable. An interrupted first load is run again on the next show.
        setOnDismissListener(new OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (null != disposable && !disposable.isDisposed()) {
                    disposable.dispose();
                    // The loading view is visible only when the load began with no rows, so a
                    // cut-off refresh of a shown list keeps isLoadedData true.
                    if (mLoadingLayout.getVisibility() == View.VISIBLE) {
                        isLoadedData = false;
                    }
                }
                disposable = null;
            }
        });
    }

    /**
     * The list is loaded on the first show, or again when a dismiss interrupted that load. Later
     * shows keep whatever state the views are in.
     */
    @Override
    public void show() {
        super.show();
        // The flag is set before loading, so a second show while the load runs starts no new
        // request.
        if (!isLoadedData) {
            isLoadedData = true;
            getSourceData();
        }
    }
}
