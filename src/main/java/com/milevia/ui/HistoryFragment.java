/*
 * Shows the current user's read records as a swipe-to-delete list, ordered with the most recently
 * read first. initData fetches the records through RxUtil, then in the subscriber replaces
 * mListData, switches between the empty view and the list, sorts by read time and attaches
 * mAdapter; refresh simply reruns it. handleMessage puts the record named by message 276 at the
 * top, and each row's delete view removes that row from both mListData and the database. mListData
 * is the one list that the adapter, the row handlers and these methods all read and change.
 */
package com.milevia.ui;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.app.base.BaseFragment;
import com.app.base.bb.IReaded;
import com.app.base.js.UriHelper;
import com.app.base.rx2.RxUtil;
import com.nalan.swipeitem.DividerItemDecoration;
import com.nalan.swipeitem.recyclerview.SwipeItemLayout;
import com.milevia.db.NovelReadRecord;
import com.milevia.firebase.AccountSyncService;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;

import io.reactivex.ObservableEmitter;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class HistoryFragment extends BaseFragment {
    @BindView(R.id.recyle_view)
    RecyclerView recyclerView;
    /**
     * Each path here that changes this list then notifies mAdapter, so the adapter's item count
     * stays in step with it.
     */
    private List<IReaded> mListData = new ArrayList<>();
    /**
     * Created in initView but only attached to the RecyclerView once initData has data.
     */
    private MAdapter mAdapter = null;

    @Override
    public int getViewResId() {
        return R.layout.x_common_local_deleteable_xlist_layout;
    }

    @Override
    public void initView() {
        setTitleBarEnable(false);
        mAdapter = new MAdapter(XApp.getInstance().getApplicationContext());
        recyclerView.setLayoutManager(new LinearLayoutManager(XApp.getInstance().getApplicationContext()));
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(XApp.getInstance().getApplicationContext()));
        recyclerView.setAdapter(new MAdapter(XApp.getInstance().getApplicationContext()));
        recyclerView.addItemDecoration(new DividerItemDecoration(XApp.getInstance().getApplicationContext(), 1));
        // The list stays hidden until the first load decides between showing it and showing the
        // empty view.
        recyclerView.setVisibility(View.GONE);
    }

    /**
     * Only code 276 is handled; msg.obj must be a String id, and a null or empty id is ignored.
     */
    public void handleMessage(Message msg) {
        if (msg.what == 276) {
            String fid = (String) msg.obj;
            if (!TextUtils.isEmpty(fid)) {
                try {
                    // Any failure here is only logged, so the list and the adapter are left as
                    // they were.
                    NovelReadRecord r = XApp.getInstance().getDBHelper().getReadRecord(AccountSyncService.getCurrentUserID(), fid);
                    if (r != null) {
                        // Removing an equal entry first keeps the record from appearing twice once
                        // it is inserted at index 0, the top row.
                        mListData.remove(r);
                        mListData.add(0, r);
                    }
                    // Runs even when no record was found, which just redraws the unchanged list.
                    mAdapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void initData() {
        setLoadViewEnable(true, false);
        // A database failure is logged and an empty list is emitted instead, so the subscriber
        // always receives exactly one list and shows the empty view in that case.
        Disposable d = RxUtil.IO2Main((ObservableEmitter<List<NovelReadRecord>> emitter) -> {
            List<NovelReadRecord> rs = new ArrayList<>();
            try {
                List<NovelReadRecord> fs = XApp.getInstance().getDBHelper().getReadRecordsByFrom(AccountSyncService.getCurrentUserID(), 0, 100);
                if (fs != null) {
                    rs.addAll(fs);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            emitter.onNext(rs);
            emitter.onComplete();
        }).subscribe((rs) -> {
            recyclerView.setVisibility(View.VISIBLE);
            setLoadViewEnable(false, false);
            // Replaces rather than appends, so a refresh never duplicates rows.
            mListData.clear();
            mListData.addAll(rs);
            // An empty result shows the empty view and hides the list; otherwise the error view is
            // cleared and the list shown.
            if (mListData.isEmpty()) {
                setEmpyViewEnable(true);
                recyclerView.setVisibility(View.GONE);
            } else {
                setErrorViewEnable(false, false);
                recyclerView.setVisibility(View.VISIBLE);
            }
            try {
                Collections.sort(mListData, new Comparator<IReaded>() {
                    @Override
                    public int compare(IReaded lhs, IReaded rhs) {
                        // Sorts in descending read time: with lhs 100 and rhs 200 the diff is 100
                        // and compare returns 1, so the later-read rhs comes first; the long
                        // difference is reduced to its sign.
                        long diff = rhs.getReadTime() - lhs.getReadTime();
                        return diff > 0 ? 1 : diff < 0 ? -1 : 0;
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
            // From here on rows are bound through mAdapter, which replaces the adapter set in
            // initView.
            recyclerView.setAdapter(mAdapter);
            mAdapter.notifyDataSetChanged();
        }, (throwable) -> {
        });
        addDisposable(d);
    }

    @Override
    public void refresh() {
        // Clears the empty view before reloading; initData shows it again if the list is still
        // empty.
        setEmpyViewEnable(false);
        initData();
    }

    /**
     * Binds mListData rows: view type 0 means a NovelReadRecord, and -1 means any other entry or a
     * position that cannot be read.
     */
    private class MAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;

        public MAdapter(Context context) {
            mContext = context;
        }

        @Override
        public int getItemCount() {
            return mListData.size();
        }

        @Override
        public int getItemViewType(int position) {
            // An out-of-range position is swallowed here and yields type -1 instead of throwing.
            IReaded r = null;
            try {
                r = mListData.get(position);
            } catch (Exception e) {
            }
            if (r != null && r instanceof NovelReadRecord) {
                return 0;
            }
            return -1;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            IReaded r = null;
            try {
                r = mListData.get(position);
            } catch (Exception e) {
            }
            // Binds only when a record exists and the holder is a NovelViewHolder.
            if (null != r && holder instanceof NovelViewHolder) {
                holder.itemView.setVisibility(View.VISIBLE);
                NovelViewHolder tmp = (NovelViewHolder) holder;
                tmp.setData((NovelReadRecord) r);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Only type 0 gets an inflated row view.
            if (viewType == 0) {
                View v = LayoutInflater.from(mContext).inflate(R.layout.ss_novel_history_item_layout, parent, false);
                return new NovelViewHolder(v);
            }
            return null;
        }
    }

    /**
     * One history row: tapping the main area opens the book's detail page, and the delete view
     * removes the row.
     */
    private class NovelViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        private NovelReadRecord mData;
        private TextView txtName;
        private TextView txtAuthor;
        private TextView txtBrief;
        private TextView txtCategory;
        private ImageView ivCover;
        private TextView txtLastRead;

        public NovelViewHolder(View itemView) {
            super(itemView);
            // Reads mData at click time, so the listener follows whichever record the holder was
            // last bound to.
            itemView.findViewById(R.id.main).setOnClickListener((target) -> {
                if (mData != null) {
                    startActivity(NovelDetailActivity.Instance(getContext(), mData.getSrcId(), mData.getBookName()));
                }
            });
            txtName = (TextView) itemView.findViewById(R.id.txt_name);
            txtAuthor = (TextView) itemView.findViewById(R.id.txt_author);
            txtBrief = (TextView) itemView.findViewById(R.id.txt_brief);
            txtCategory = (TextView) itemView.findViewById(R.id.txt_category);
            ivCover = (ImageView) itemView.findViewById(R.id.iv_cover);
            txtLastRead = (TextView) itemView.findViewById(R.id.txt_last_read);
            itemView.findViewById(R.id.delete).setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns -1 or may be out of range after other removals, so such
            // positions are ignored.
            int p = getAdapterPosition();
            if (p < 0 || p >= mListData.size()) {
                return;
            }
            // Removes from the list, then from the database, then notifies with the same index,
            // which keeps the list and the adapter in step.
            NovelReadRecord b = (NovelReadRecord) mListData.remove(p);
            if (b != null) {
                XApp.getInstance().getDBHelper().deleteReadRecord(b);
            }
            mAdapter.notifyItemRemoved(p);
            // Same empty/list switch as initData, so deleting the last row shows the empty view.
            if (mListData.isEmpty()) {
                setEmpyViewEnable(true);
                recyclerView.setVisibility(View.GONE);
            } else {
                setErrorViewEnable(false, false);
                recyclerView.setVisibility(View.VISIBLE);
            }
        }

        /**
         * Stores the record for the click handler before filling the texts; the cover URL goes
         * through UriHelper.formatImageUrl with ic_default_cover passed as the default.
         */
        public void setData(NovelReadRecord r) {
            mData = r;
            XMViewUtil.setText(txtName, r.getBookName());
            XMViewUtil.setText(txtAuthor, r.author);
            XMViewUtil.setText(txtCategory, r.getCateName());
            XMViewUtil.setText(txtBrief, r.brief);
            XMViewUtil.setCoverData(ivCover, UriHelper.formatImageUrl(r.cover), R.drawable.ic_default_cover);
            // Prefixes the last-read chapter name with a fixed label.
            XMViewUtil.setText(txtLastRead, "上次阅读：" + r.getReadChapterName());
        }

        @Override
        public boolean onLongClick(View v) {
            return false;
        }
    }
}
