/*
 * Shows a centred list of alternative content sources for one chapter and hands the chosen source
 * back to the reading activity. The first show starts getSourceData, which fetches and parses the
 * list on the app executor. It posts the result to the main thread, where showSourceList or
 * showError switches between the loading, list, empty and network-error views. mListItems is the
 * one list shared by the adapter, the state logic and both result handlers, and it is changed only
 * on the main thread. Picking a row passes the source and the chapter given at construction to the
 * activity's doChangeSourceReadChapter, then closes the dialog.
 */
package lib.common.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velsania.BookContent3RdSource;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.BookReadActivity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

import lib.common.activity.BaseAppCompatActivity;
import lib.common.bean.Chapter;
import lib.common.client.JSONHandle;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.net.NetWorkUtil;
import lib.common.widget.EmptyViewLayout;
import lib.common.widget.LoadingLayout;
import lib.common.widget.NetworkErrorLayout;
import lib.common.widget.XMViewUtil;
import lib.common.wr.safe.widget.RecyclerViewItemDecoration;

import org.json.JSONException;

public class ChangeSourceDialog extends Dialog {
    RecyclerView recyclerView;
    private LoadingLayout mLoadingLayout;
    private NetworkErrorLayout mNetworkErrLayout;
    private EmptyViewLayout mEmptyViewLayout; //空视图
    // 换源数据是否已开始加载
    private boolean isLoadedData = false;
    /**
     * View states for setState; NORMAL leaves every view as it is.
     */
    private static final int LOADING = 1;
    private static final int LOADING_COMPLETED = 2;
    private static final int LOADING_FAILED = 3;
    private static final int NORMAL = 4;
    /**
     * Backing list for the adapter; setState and showError read the same object to decide which
     * views to show.
     */
    private final LinkedList<BookContent3RdSource> mListItems = new LinkedList<>();
    private CommonTaleAdapter mAdapter = new CommonTaleAdapter();
    /**
     * Held weakly so the dialog does not keep a finished activity reachable; it is checked for
     * null and finishing before use.
     */
    WeakReference<BookReadActivity> activityRef;
    String bookId;
    Chapter chapter;
    String bookName;


    public ChangeSourceDialog(BookReadActivity context, String bookName, String bookId, Chapter chapter) {
        super(context, R.style.dialog_noboder);
        this.activityRef = new WeakReference<BookReadActivity>(context);
        this.bookId = bookId;
        this.chapter = chapter;
        this.bookName = bookName;
        setCancelable(true);
        initView(context);
    }

    @Override
    public void show() {
        super.show();
        // Loads only on the first show; later shows keep the previous list, and a reload comes
        // only from the error view's refresh.
        if (!isLoadedData) {
            isLoadedData = true;
            getSourceData();
        }
    }

    public void initView(final BaseAppCompatActivity context) {
        View view = LayoutInflater.from(context.getApplicationContext()).inflate(R.layout.base_get_source_list_dialog, null);
        setContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        Window dialogWindow = getWindow();
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        this.setContentView(view);
        dialogWindow.setWindowAnimations(R.style.dialog_noboder);
        dialogWindow.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
        // Sizes the window to 85% of the screen width and 75% of its height, e.g. 1080 by 1920
        // gives 918 by 1440. These values apply only once setAttributes runs at the end of this
        // method.
        lp.width = (int) (XApp.getInstance().getScreenWidth() * 0.85f);
        lp.height = (int) (XApp.getInstance().getScreenHeight() * 0.75f);
        view.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        recyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instanceForDividerSizeWidthDefaultColor(4));
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();
        mEmptyViewLayout = (EmptyViewLayout) view.findViewById(R.id.empty_view);
        mEmptyViewLayout.setMessage(R.string.hint_source_no_source_list);
        mLoadingLayout = (LoadingLayout) view.findViewById(R.id.pb_loading);
        mNetworkErrLayout = (NetworkErrorLayout) view.findViewById(R.id.networkTips);
        // A retry from the error view reruns the whole fetch, starting with the loading state.
        mNetworkErrLayout.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getSourceData();
            }
        });
        dialogWindow.setAttributes(lp);
    }

    private class CommonTaleAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater inflater;

        CommonTaleAdapter() {
            this.inflater = LayoutInflater.from(XApp.getInstance());
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only type 1 has a holder, and getItemViewType gives 1 to every non-null element.
            switch (viewType) {
                case 1:
                    View view = inflater.inflate(R.layout.base_source_item_layout, null);
                    view.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                    return new NoveViewHolder(view);
                default:
                    return null;
            }
        }

        /**
         * Replaces the contents and redraws; it is called from showSourceList on the main thread.
         */
        public synchronized void updateData(List<BookContent3RdSource> newItems) {
            mListItems.clear();
            mListItems.addAll(newItems);
            notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            Object obj = mListItems.get(position);
            if (obj instanceof BookContent3RdSource) {
                return 1;
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            if (viewHolder instanceof NoveViewHolder) {
                ((NoveViewHolder) viewHolder).setData(mListItems.get(i));
            }
        }

        @Override
        public int getItemCount() {
            return mListItems.size();
        }
    }

    private class NoveViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        BookContent3RdSource source;

        public NoveViewHolder(View item) {
            super(item);
            txtName = (TextView) item.findViewById(R.id.txt_title);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // source is null until setData runs, so a click before binding does nothing.
                    if (source != null && source instanceof BookContent3RdSource) {
                        BookReadActivity activity = activityRef.get();
                        if (activity != null && !activity.isFinishing()) {
                        	activity.doChangeSourceReadChapter(source, chapter);
                        }
                        // The dialog closes even when the activity is gone or finishing; only the
                        // source switch is skipped.
                        dismiss();
                    }
                }
            });
        }

        public void setData(BookContent3RdSource source) {
            this.source = source;
            XMViewUtil.setText(txtName, source.WebName);
        }
    }

    /**
     * Sets visibility by state and by whether mListItems is empty. LOADING shows the spinner only
     * for an empty list, so an old list stays visible during a refresh. LOADING_COMPLETED shows
     * the list. LOADING_FAILED shows the error view only when nothing is listed.
     */
    public void setState(int state) {
        switch (state) {
            case LOADING: {
                if (mListItems.size() == 0) {
                    recyclerView.setVisibility(View.GONE);
                    mLoadingLayout.setVisibility(View.VISIBLE);
                } else {
                    recyclerView.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                }
                mNetworkErrLayout.setVisibility(View.GONE);
                break;
            }


            case LOADING_COMPLETED: {
                if (mListItems.size() > 0) {
                    recyclerView.setVisibility(View.VISIBLE);
                    mLoadingLayout.setVisibility(View.GONE);
                    mNetworkErrLayout.setVisibility(View.GONE);
                } else {
                    mLoadingLayout.setVisibility(View.GONE);
                    mNetworkErrLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
                break;
            }

            case LOADING_FAILED: {
                if (mListItems.size() == 0) {
                    mLoadingLayout.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.GONE);
                    mNetworkErrLayout.setVisibility(View.VISIBLE);
                } else {
                    mNetworkErrLayout.setVisibility(View.GONE);
                }
                break;
            }

            case NORMAL: {
                break;
            }
        }
    }

    /**
     * Shows the loading state first, then runs the network call and parsing off the main thread.
     * Every outcome is posted to the main looper, because the views may only be touched there.
     */
    private void getSourceData() {
        setState(LOADING);
        XApp.getInstance().getExecutor().execute(new Runnable() {
            @Override
            public void run() {
                final Handler handler = new Handler(Looper.getMainLooper());

                try {
                    // All four inputs are required; a missing name, id, chapter or chapter title
                    // goes straight to the error view without a request.
                    if (!TextUtils.isEmpty(bookName) && !TextUtils.isEmpty(bookId) && chapter != null && !TextUtils.isEmpty(chapter.getTitle())) {
                        String chapterName = chapter.getTitle();
                        // Each path segment is URL-encoded, so spaces or slashes in a book or
                        // chapter name stay inside their own segment.
                        String url = "https://api.booksource.example/UrlSource/" + java.net.URLEncoder.encode(bookId) + "/" + java.net.URLEncoder.encode(bookName) + "/" + java.net.URLEncoder.encode(chapterName) + "/index.html";
                        String jsonData = NetWorkUtil.getNetString(url);
                        // An empty response posts the error view, which offers a retry.
                        if (!TextUtils.isEmpty(jsonData)) {
                            // Parsing runs here on the worker thread; a JSONException falls to the
                            // catch below and shows the error view.
                            final List<BookContent3RdSource> items = JSONHandle.parseSourceList(jsonData);
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showSourceList(items);
                                }
                            });
                        } else {
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    showError("");
                                }
                            });
                        }
                    } else {
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                showError("");
                            }
                        });
                    }
                } catch (final NetErrorTimeoutException vpe) {
                    // Timeout, bad JSON and any other exception all end the same way, with the
                    // error view and its retry.
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showError("");
                        }
                    });
                } catch (JSONException je) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showError("");
                        }
                    });
                } catch (Exception e) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            showError("");
                        }
                    });
                }
            }
        });
    }

    /**
     * Called on the main thread with the parsed list; a null or empty list counts as no sources.
     */
    protected void showSourceList(List<BookContent3RdSource> list) {
        // Cleared first, so an empty result also discards the sources shown before.
        mListItems.clear();
        if (list != null && !list.isEmpty()) {
            // updateData clears again, copies in the new items and notifies the adapter.
            mAdapter.updateData(list);
            setState(LOADING_COMPLETED);
        } else {
            mNetworkErrLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            setState(LOADING_COMPLETED);
            // The list was cleared above, so this branch shows the empty view and hides the list.
            if (mListItems.isEmpty()) {
                recyclerView.setVisibility(View.GONE);
                mEmptyViewLayout.setVisibility(View.VISIBLE);
            } else {
                mEmptyViewLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
            }
            mAdapter.notifyDataSetChanged();
        }

    }

    /**
     * Chooses the views only by whether sources are already listed.
     */
    protected void showError(String msg) {
        // With nothing listed, the error view is shown so the user can retry.
        if (mListItems.isEmpty()) {
            mNetworkErrLayout.setVisibility(View.VISIBLE);
            mLoadingLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.GONE);
            mEmptyViewLayout.setVisibility(View.GONE);
        } else {
            // Sources already listed stay visible and no error is shown; LOADING_FAILED then only
            // keeps the error view hidden.
            mNetworkErrLayout.setVisibility(View.GONE);
            mLoadingLayout.setVisibility(View.GONE);
            mEmptyViewLayout.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
            mAdapter.notifyDataSetChanged();
            setState(LOADING_FAILED);
        }
    }
}
