/*
 * Lists the books the user has read, most recent first, and lets each row open its book or delete
 * its record. initView sets up the toolbar and a RecyclerView backed by an MAdapter. initData
 * registers for EventBus messages and, when the adapter is empty, loads records from AppDBHelper
 * on the app executor. onSuccess sorts the records by read time and replaces the adapter's
 * contents, and an MSG_RECORD_CHANGED message triggers the same reload. Each HistoryBookViewHolder
 * keeps the ReadRecord it shows, so its click handlers know which book to open or delete.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.bumptech.glide.Glide;
import com.fenrivex.glide.GlideUtils;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.ss.base.mvp.BaseActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import lib.common.activity.StatusBarCompat;
import lib.common.bean.IReaded;
import lib.common.bean.ReadRecord;
import lib.common.flyer.reader.AppDBHelper;
import lib.common.msg.MessageManager;
import lib.common.msg.XMessage;
import lib.common.widget.SwipeItemLayout;
import lib.common.widget.XMViewUtil;
import lib.common.wr.safe.widget.RecyclerViewItemDecoration;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HistoryActivity extends BaseActivity {

    /**
     * NEW_TASK allows starting from a non-activity context, and CLEAR_TOP finishes any activities
     * above an existing instance of this screen.
     */
    public static Intent Instance(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @BindView(R.id.toolbar)
    Toolbar toolbar;

    @BindView(R.id.recyle_view)
    public RecyclerView recyclerView;

    private MAdapter mAdapter;


    @Override
    public int getContentView() {
        return R.layout.ss_history_act;
    }

    @Override
    public void initView() {

        setSupportActionBar(toolbar);
        toolbar.setTitle(R.string.ss_title_read_history);
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        StatusBarCompat.compat(this);


        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        mAdapter = new MAdapter(this);
        recyclerView.addItemDecoration(RecyclerViewItemDecoration.instanceForDividerSizeWidthDefaultColor(4));
        recyclerView.setLayoutManager(new LinearLayoutManager(XApp.getInstance().getApplicationContext()));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        // Touch handling for swipeable SwipeItemLayout rows is supplied by this listener.
        recyclerView.addOnItemTouchListener(new SwipeItemLayout.OnSwipeItemTouchListener(XApp.getInstance().getApplicationContext()));
        recyclerView.setAdapter(mAdapter);
        mAdapter.notifyDataSetChanged();

    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so onBus receives messages from this
        // point until the activity is destroyed.
        EventBus.getDefault().register(this);
        // Loads only when the adapter holds no records.
        if(mAdapter.getAllData().isEmpty()) {
            fetchData();
        }
    }


    public void fetchData(){
        loadRecords();
    }

    /**
     * Clears before adding, so repeated reloads replace the rows instead of duplicating them.
     */
    protected void showRecords(List<ReadRecord> records) {
        mAdapter.clear();
        mAdapter.addAll(records);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Unregisters before super.onDestroy, so no message is delivered to a destroyed activity.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }


    protected void loadRecords() {
        XApp.getInstance().getExecutor().
                async(new Callable<List<ReadRecord>>() {
                    @Override
                    public List<ReadRecord> call() throws Exception {
                        // Runs off the UI thread and reads every stored book record.
                        return AppDBHelper.getHelper(XApp.getInstance()).loadAllBookRecords();
                    }
                }, new AsyncCallback<List<ReadRecord>>() {
                    @Override
                    public void onStart(String posKey) {

                    }

                    @Override
                    public void onSuccess(List<ReadRecord> result) {
                        if (isFinishing()) {
                            return;
                        }
                        // A null result leaves the list unchanged, and onFailed does nothing, so a
                        // failed load keeps the old contents.
                        if (result != null) {
                            // Sorts by read time in descending order: times 500, 900, 700 become
                            // 900, 700, 500.
                            Collections.sort(result, (bookRecord, nextBookRecord) -> {
                                if (bookRecord.getReadTime() > nextBookRecord.getReadTime()) {
                                    return -1;
                                } else if (bookRecord.getReadTime() < nextBookRecord.getReadTime()) {
                                    return 1;
                                } else {
                                    return 0;
                                }
                            });
                            showRecords(result);
                        }

                    }

                    @Override
                    public void onFailed(Throwable exp) {

                    }
                });
    }

    /**
     * Delivered on the main thread; message kinds other than MSG_RECORD_CHANGED are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onBus(XMessage msg) {
        switch (msg.what) {
            case MessageManager.MSG_RECORD_CHANGED:
                loadRecords();
                break;
        }
    }


    public class HistoryBookViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        @BindView(R.id.txt_name)
        public TextView txtName;

        @BindView(R.id.txt_brief)
        public TextView txtBrief;

        @BindView(R.id.txt_author)
        public TextView txtAuthor;

        @BindView(R.id.txt_category)
        public TextView txtCategory;

        @BindView(R.id.iv_cover)
        public ImageView ivCover;


        /**
         * ButterKnife binds the fields first, then listeners are attached to the main and delete
         * child views; if the layout lacks either id, findViewById returns null and this
         * constructor throws.
         */
        public HistoryBookViewHolder(ViewGroup itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.findViewById(R.id.main).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // mData is read at click time, not when the listener is created, so a recycled
                    // holder opens the record it currently shows.
                    startActivity(BookReadActivity.InstanceForReadedRecord(XApp.getInstance().getApplicationContext(), mData));
                }
            });

            itemView.findViewById(R.id.delete).setOnClickListener(this);
        }

        @Override
        public boolean onLongClick(View view) {
            // Returns false so a long press is not consumed; this listener is not attached to any
            // view in this file.
            return false;
        }

        private ReadRecord mData;

        public void setData(final ReadRecord record) {
            mData = record;

            XMViewUtil.setText(txtName, mData.getBookName());
            XMViewUtil.setText(txtAuthor, mData.getAuthor());
            XMViewUtil.setText(txtBrief, mData.getBrief());
            XMViewUtil.setText(txtCategory, mData.getCategory());
            String url = mData.getBookCover();
            // A null cover URL is replaced with an empty string before Glide loads it with the
            // book-cover options.
            url = url == null ? "" : url;
            Glide.with(HistoryActivity.this).asDrawable().apply(GlideUtils.bookCoverOptions()).load(url).into(ivCover);
        }

        @Override
        public void onClick(View view) {
            // Deletes the record from the database on the calling UI thread, then removes the same
            // object from the adapter and refreshes every row.
            AppDBHelper.getHelper(XApp.getInstance()).deleteBookRecord(mData.getBookId());
            mAdapter.remove(mData);
            mAdapter.notifyDataSetChanged();
        }
    }

    private class MAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        /**
         * clear, addAll and remove lock this list's own monitor, while getItemCount and
         * onBindViewHolder read it without locking.
         */
        List<ReadRecord> records = new ArrayList<>();

       public void clear(){
           synchronized (records) {
               records.clear();
           }
        }

       public void addAll(List<ReadRecord> records){
            synchronized (this.records) {
                this.records.addAll(records);
            }
        }

       /**
        * Returns the live list rather than a copy, so callers see later changes to it.
        */
       public List<ReadRecord> getAllData(){
           return records;
        }

        public void remove(ReadRecord record){
           synchronized (records) {
               records.remove(record);
           }
        }

        private Context mContext;

        public MAdapter(Context context) {
            mContext = context;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // Only view type 0 is handled; getItemViewType is not overridden, so every row has
            // that type.
            if (0 == viewType) {
                ViewGroup layout = (ViewGroup) LayoutInflater.from(mContext).inflate(R.layout.ss_novel_history_item_layout, parent, false);

                HistoryBookViewHolder holder = new HistoryBookViewHolder(layout);

                return holder;
            }

            return null;
        }

        @Override
        public int getItemCount() {
            return records.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

            // If records.get throws, for example on an out-of-range position, o stays null and the
            // row is left unbound.
            IReaded o = null;
            try {
                o = records.get(position);
            } catch (Exception e) {
            }

            if (o != null) {
                if (holder instanceof HistoryBookViewHolder) {
                    ((HistoryBookViewHolder) holder).setData((ReadRecord) o);
                }
            }
        }
    }
}
