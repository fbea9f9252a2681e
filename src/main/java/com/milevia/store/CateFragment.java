/*
 * Shows the store's categories as a list of channels beside a two-column grid of the chosen
 * channel's entries, with loading and error panels around them. initData loads the cached category
 * configuration through RxUtil. It shows the loading panel on subscribe and the error panel when
 * nothing usable is cached; otherwise it builds the channel list and selects the first channel.
 * Selecting a channel, by tap or on load, goes through setCateType, which filters that channel's
 * entries into the shared list the grid adapter reads. Tapping a grid entry opens either a
 * category book list or a plain book list, depending on the entry's fields.
 */
package com.milevia.store;

import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.LazyFragment;
import com.app.base.js.UriHelper;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.aws.dao.doc.CateChannelDoc;
import com.aws.dao.doc.CateItemDoc;
import com.aws.dao.xdata.CateConfigDao;
import com.milevia.reader.R;
import com.milevia.reader.widget.EmptyViewLayout;
import com.milevia.reader.widget.InsideLoadLayout;
import com.milevia.reader.widget.NetworkErrorLayout;
import com.milevia.ui.BookListActivity;
import com.milevia.ui.CateBookListActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

public class CateFragment extends LazyFragment {

    @BindView(R.id.ranktype_recylerview)
    RecyclerView rankTypeRecyclerView;

    @BindView(R.id.rankcontent_recylerview)
    RecyclerView rankContentRecyclerView;

    @BindView(R.id.smartRefreshLayout)
    SmartRefreshLayout mRefreshLayout;

    @BindView(R.id.ll_empty)
    EmptyViewLayout emptyViewLayout;

    @BindView(R.id.ll_neterror)
    NetworkErrorLayout networkErrorLayout;

    @BindView(R.id.ll_loading)
    InsideLoadLayout loadingLayout;

    /**
     * Both adapters are recreated on load or selection and read the fragment's fields directly.
     * Those fields must therefore be set before notifyDataSetChanged.
     */
    private CateTypeAdapter mAdapter;
    private CateContentAdapter mContentAdapter;
    /**
     * A single list reused across selections. setCateType clears and refills it, and
     * CateContentAdapter reads it live by index.
     */
    private List<CateItemDoc>cateContentList = new ArrayList<>();
    /**
     * The channel currently shown in the grid. RankTypeViewHolder compares each row against it to
     * decide which row to highlight.
     */
    private CateChannelDoc selectRankItemDoc = null;

    /**
     * Rebuilds the grid from selectRankItemDoc, keeping only entries whose top_status is not 2.
     * For example, entries with top_status 0, 2 and 1 leave two cells in the grid. An empty
     * result, including having no selection at all, hides the refresh layout and shows the error
     * panel rather than the empty panel. Refresh and load-more stay off in both cases.
     */
    private void setCateType(){
        cateContentList.clear();
        if(selectRankItemDoc!=null){
            for(CateItemDoc d:selectRankItemDoc.data){
                if(d.top_status != 2){
                    cateContentList.add(d);
                }
            }
        }
        if(cateContentList==null ||cateContentList.isEmpty()){
            mRefreshLayout.setVisibility(View.GONE);
            setLoadViewEnable(false);
            setErrorViewEnable(true);
            mRefreshLayout.setEnableLoadMore(false);
            mRefreshLayout.setEnableRefresh(false);
        }else{
            mRefreshLayout.setVisibility(View.VISIBLE);
            mRefreshLayout.setEnableLoadMore(false);
            mRefreshLayout.setEnableRefresh(false);
            // A new adapter and a new two-column grid manager are set on every call, so the grid
            // starts fresh for each channel.
            mContentAdapter = new CateContentAdapter();
            rankContentRecyclerView.setAdapter(mContentAdapter);
            rankContentRecyclerView.setLayoutManager(new GridLayoutManager(context, 2));
            mContentAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Assigned in onNext before CateTypeAdapter is created, because that adapter reads its channel
     * count and rows from here.
     */
    CateConfigDao cateConfig;
    @Override
    public void initData() {
        // The source throws when the cached config is null or empty, so that case reaches onError
        // and only a usable config reaches onNext.
        RxUtil.IO2Main(new ObservableOnSubscribe<CateConfigDao>() {
            @Override
            public void subscribe(ObservableEmitter<CateConfigDao> e) throws Exception {
                CateConfigDao conf = XApp.getInstance().loadCacheCateConfV2();
                if(conf==null || conf.isEmpty()){
                    throw new Exception();
                }else{
                    e.onNext(conf);
                }
            }
        }).subscribe(new EmptyObserver<CateConfigDao>(){
            @Override
            public void onError(Throwable e) {
                mRefreshLayout.setVisibility(View.GONE);
                rankTypeRecyclerView.setVisibility(View.GONE);
                setErrorViewEnable(true);
                setLoadViewEnable(false);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The subscription is handed to addDisposable. The loading panel then replaces
                // both lists until a result arrives.
                addDisposable(d);
                setLoadViewEnable(true);
                setErrorViewEnable(false);
                rankTypeRecyclerView.setVisibility(View.GONE);
                mRefreshLayout.setVisibility(View.GONE);
            }

            @Override
            public void onNext(CateConfigDao configDao) {
                setLoadViewEnable(false);
                setErrorViewEnable(false);
                mRefreshLayout.setVisibility(View.VISIBLE);

                cateConfig = configDao;

                // The channel column is shown only when there is more than one channel. With a
                // single channel, only the grid is visible.
                if(cateConfig.channels.size()>1){
                    rankTypeRecyclerView.setVisibility(View.VISIBLE);
                }else {
                    rankTypeRecyclerView.setVisibility(View.GONE);
                }

                mAdapter = new CateTypeAdapter();
                rankTypeRecyclerView.setLayoutManager(new LinearLayoutManager(context));
                rankTypeRecyclerView.setAdapter(mAdapter);
                mAdapter.notifyDataSetChanged();

                // Every load, including a retry, starts with the first channel selected.
                selectRankItemDoc = configDao.channels.get(0);
                setCateType();

            }
        });
    }

    @Override
    public void initView() {
        // Both retry panels rerun the whole load, so a retry also resets the selection to the
        // first channel.
        networkErrorLayout.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                initData();
            }
        });
        emptyViewLayout.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
            @Override
            public void refresh() {
                initData();
            }
        });
    }

    @Override
    public View onCreateView() {
        // Inflated without a parent and bound by ButterKnife before initView runs, since initView
        // uses the bound panels.
        View root = LayoutInflater.from(context).inflate(R.layout.ss_rank_content_layout,null);
        ButterKnife.bind(this, root);
        initView();
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The retry listeners are cleared so the panels no longer call back into this fragment.
        emptyViewLayout.setRefreshListener(null);
        networkErrorLayout.setRefreshListener(null);
    }

    public void setEmpyViewEnable(boolean s) {
        emptyViewLayout.setVisibility(s ? View.VISIBLE : View.GONE);
    }

    public void setErrorViewEnable(boolean s) {
        networkErrorLayout.setVisibility(s ? View.VISIBLE : View.GONE);
    }

    public void setLoadViewEnable(boolean s) {
        loadingLayout.setVisibility(s ? View.VISIBLE : View.GONE);
    }

    /**
     * Grid adapter over cateContentList, with a single view type.
     */
    private class CateContentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater layoutInflater;
        CateContentAdapter() {
            layoutInflater =LayoutInflater.from(getContext());
        }

        @Override
        public int getItemCount() {
            return cateContentList.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            CateItemViewHolder holder = (CateItemViewHolder) viewHolder;
            holder.setData(cateContentList.get(i));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            // Inflating with no parent drops the root layout params from the item XML. Full width
            // and wrapped height are therefore set here by hand.
            View view = layoutInflater.inflate(R.layout.ss_category_item_layout,null);
            LinearLayout.LayoutParams params =new  LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            view.setLayoutParams(params);
            return new CateItemViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    /**
     * Channel list adapter. It reads cateConfig.channels for both count and rows, so it is only
     * usable once cateConfig is set.
     */
    private class CateTypeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        protected LayoutInflater layoutInflater;

        CateTypeAdapter() {
            layoutInflater =LayoutInflater.from(getContext());
        }

        @Override
        public int getItemCount() {
            return cateConfig.channels.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            RankTypeViewHolder holder = (RankTypeViewHolder) viewHolder;
            holder.setData(cateConfig.channels.get(i));
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = layoutInflater.inflate(R.layout.ss_rank_type_item_layout,viewGroup,false);
            return new RankTypeViewHolder(view);
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }
    }

    /**
     * Grid cell for one category entry. Its tap handler uses the entry last passed to setData.
     */
    private class CateItemViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private ImageView ivCover;
        private CateItemDoc mData;

        public CateItemViewHolder(View view) {
            super(view);
            itemView.setOnClickListener(v -> {
                if (mData != null && context != null) {
                    // Entries with bookstatus set open the category book list. Other entries open
                    // a plain book list: by pid with the flag true when a pid is present,
                    // otherwise by cloud path with the flag false. Nothing opens before the first
                    // bind or when the context is null.
                    if (mData.bookstatus){
                        UriHelper.startActivitySafty(context, CateBookListActivity.InstanceForCate(context,mData));
                    }else {
                        if (!TextUtils.isEmpty(mData.getPid())){
                            UriHelper.startActivitySafty(context,BookListActivity.InstanceForList(context,mData.getTitle(),mData.getPid(),true));
                        }else {
                            UriHelper.startActivitySafty(context,BookListActivity.InstanceForList(context,mData.getTitle(),mData.getCloud_path(),false));
                        }
                    }
                }
            });
            txtName = (TextView) view.findViewById(R.id.txt_name);
            ivCover = (ImageView) view.findViewById(R.id.iv_cover);
        }

        public void setData(CateItemDoc data){
            mData = data;
            XMViewUtil.setText(txtName,mData.getTitle());
            XMViewUtil.setCoverData(ivCover,mData.getCover(),R.drawable.ic_default_cover);
        }
    }

    private class RankTypeViewHolder extends RecyclerView.ViewHolder {
        private TextView txtName;
        private CateChannelDoc mData;


        /**
         * Tapping a channel makes it the selection, rebinds every channel row so the highlight
         * moves, then rebuilds the grid.
         */
        public RankTypeViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(v -> {
                selectRankItemDoc = mData;
                mAdapter.notifyDataSetChanged();
                setCateType();
            });
            txtName = (TextView) itemView.findViewById(R.id.txt_name);

        }

        public void setData(CateChannelDoc data){
            mData = data;
            // Only the text color differs between the selected row and the others. Size 16 and
            // vertical padding 40 are set in both branches, so every bind resets them.
            if (mData.equals(selectRankItemDoc)){
                txtName.setTextColor(0xFFCF1010);
                txtName.setTextSize(16);
                txtName.setPadding(0,40,0,40);
            }   else {
                txtName.setTextSize(16);
                txtName.setTextColor(0xFF505050);
                txtName.setPadding(0,40,0,40);
            }
            XMViewUtil.setText(txtName,mData.getTitle());
        }

    }
}
