/*
 * Builds a search screen where the user types a keyword or taps a saved one, picks a search site
 * from a grid, and opens a result list for that keyword and site. initData loads the search config
 * on an IO thread. On success it picks the working site, sets the input hint and calls
 * initSearchView, which sets up the banner, the site grid, the history tags and a background load
 * of recommended books (cache first, then a remote query). A config that is not enabled shows an
 * error panel instead. The working site is shared state: a tap on a grid cell or setData changes
 * it, and doSearchNovel reads it, so a search relies on the config having loaded.
 */
package com.milevia.store.search;

import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.services.cognitoidentity.model.ResourceNotFoundException;
import com.app.base.BaseFragment;
import com.app.base.content.BookSource;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.ListUtil;
import com.app.base.view.adapter.vh.SimpleBookViewHolder;
import com.aws.dao.ListBookDao;
import com.aws.dao.doc.SearchSiteDoc;
import com.aws.dao.xdata.SearchConfigDao;
import com.aws.ddb.DDBUtil;
import com.milevia.ad.AdHelper;
import com.milevia.reader.R;
import com.milevia.reader.widget.InsideLoadLayout;
import com.milevia.reader.widget.SpacesItemDecoration;
import com.milevia.service.AppRepo;
import com.milevia.store.SimpleBookItemView;
import com.milevia.ui.SearchResultListActivity;
import com.milevia.ui.XApp;
import com.milevia.um.UMEvt;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.CacheHelper;
import com.milevia.xw.ui.util.ToastUtil;

import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.mx.ad.v2.XFBannerV2;

/**
 * Search Outer novel
 */
public class OuterSearchFragment extends BaseFragment  {
    /**
     * Key from the arguments or setData. When it is non-empty, initData puts it in the input and
     * picks the site of the given search type.
     */
    private String searchKey;
    /**
     * Sent with the search start event and passed to the result screen. initData uses 1 when the
     * argument is absent.
     */
    private int pos;
    @BindView(R.id.v_recommend_loading)
    public InsideLoadLayout recommendLoading;
    @BindView(R.id.edit_input)
    public EditText txtInput;
    @BindView(R.id.v_search)
    public View vSearch;
    @BindView(R.id.v_search_records)
    public View searchRecordView;
    @BindView(R.id.v_flowlayout)
    public RecyclerView tagFlowLayout;
    @BindView(R.id.ll_search_error)
    public View vSearchError;

    /**
     * Set to null in onDestroy and by unbind, so each method that uses it checks for null first.
     */
    @BindView(R.id.adView)
    public XFBannerV2 mAdView = null;
    @BindView(R.id.v_searchsites)
    public RecyclerView searchSites;
    @BindView(R.id.recycle_recommend_books)
    public RecyclerView recyclerBooksView;

    /**
     * Site that searches run against. doSearchNovel reads its source type, so initData's onNext is
     * expected to have set it before a search. Grid cells compare against it by identity to draw
     * the selected background.
     */
    private SearchSiteDoc workingSearchModel = null;
    /**
     * Search history, most recent first. It is loaded from AppSettings in initSearchView and
     * before each search, and written back on each change. The tag adapter holds this same list
     * object, so it is refreshed through setData after every change.
     */
    private List<String> searchKeys = new ArrayList<>();
    AppRepo appRepo = new AppRepo();
    TextTagAdapter tagAdapter;
    SimpleBookAdapter bookAdapter = new SimpleBookAdapter();
    /**
     * Full list of recommended books. doHyh shuffles a copy, so this list keeps its loaded order
     * between taps.
     */
    private List<ListBookDao> recommendLists = new ArrayList<>();

    /**
     * Loaded config kept for setData, which selects no site while this is still null.
     */
    SearchConfigDao searchConfigDao;

    /**
     * Wraps the bare TextView built by TextTagAdapter; all binding happens in the adapter.
     */
    public class TextViewHolder extends RecyclerView.ViewHolder {

        public TextViewHolder(@NonNull View itemView) {
            super(itemView);
        }
    }
    /**
     * Grid cell for one search site. A tap makes that site the working one and redraws the whole
     * grid, so only the new choice shows the selected background.
     */
    public class MasonryView extends RecyclerView.ViewHolder{
        TextView textView;
        public MasonryView(View textView) {
            super(textView);
            this.textView = (TextView) textView;
            this.textView.setBackgroundColor(0xFFF2F2F2);
            this.textView.setTextColor(0xff444444);
            this.textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    workingSearchModel = searchSite;
                    searchSites.getAdapter().notifyDataSetChanged();
                }
            });
        }
        SearchSiteDoc searchSite;
        public void setData(SearchSiteDoc searchSite) {
            this.searchSite = searchSite;
            int baseVal = (int) textView.getTextSize();
            // Identity comparison: a cell counts as selected only when it holds the same
            // SearchSiteDoc object as workingSearchModel, not an equal copy.
            if (searchSite != workingSearchModel) {
                textView.setBackgroundColor(0xCCEEEEEE);
            } else {
                textView.setBackgroundResource(R.drawable.ss_search_site_selected_drawable);
            }
            // Vertical padding scales with the text size. Text of 30 px gives (int)(30 * 1.2f) =
            // 36 px above and below.
            textView.setPadding(0,(int) (baseVal * 1.2f),0,(int) (baseVal * 1.2f));
            XMViewUtil.setText(textView, searchSite.getName());
            textView.setShadowLayer(2, 2, 2, 0x0FFEEEEE);
        }
    }
    /**
     * Shows recommended books. setData keeps the list it is given, which doHyh passes as a
     * shuffled copy of at most three items.
     */
    private class SimpleBookAdapter extends RecyclerView.Adapter<SimpleBookViewHolder> {
        private List<ListBookDao> products = new ArrayList<>();

        @NonNull
        @Override
        public SimpleBookViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            SimpleBookItemView itemView = new SimpleBookItemView(getContext());
            return new SimpleBookViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(@NonNull SimpleBookViewHolder holder, int position) {
            ListBookDao recommendView = products.get(position);
            holder.bindData(recommendView.getBookid(),recommendView.getTitle(),recommendView.getCover());
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        public void setData(List<ListBookDao> data) {
            this.products = data;
            notifyDataSetChanged();
        }
    }
    /**
     * Holds the list it was built with. initRecommendView builds a new list for each setup.
     */
    private class MasonryAdapter extends RecyclerView.Adapter<MasonryView> {
        private List<SearchSiteDoc> products;

        public MasonryAdapter(List<SearchSiteDoc> products) {
            this.products = products;
        }

        @Override
        public MasonryView onCreateViewHolder(ViewGroup parent, int viewType) {
            View textView = LayoutInflater.from(parent.getContext()).inflate(R.layout.ft_recommend_search_key_text, parent, false);
            return new MasonryView(textView);
        }

        @Override
        public void onBindViewHolder(MasonryView holder, int position) {
            SearchSiteDoc recommendView = products.get(position);
            holder.setData(recommendView);
        }

        @Override
        public int getItemCount() {
            return products.size();
        }
    }
    /**
     * Shows search history as tappable tags. Each tag view carries its key as the view tag, so the
     * shared tagClickListener can read it back.
     */
    private class TextTagAdapter extends RecyclerView.Adapter<TextViewHolder> {
        private List<String> products = new ArrayList<>();

        @NonNull
        @Override
        public TextViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            TextView textView = new TextView(getContext());
            textView.setBackgroundResource(R.drawable.wx_tag_view_bg_selector);
            return new TextViewHolder(textView);
        }

        @Override
        public void onBindViewHolder(@NonNull TextViewHolder holder, int position) {
            TextView textView = (TextView) holder.itemView;
            // The view tag is the only link from a clicked view back to its key.
            textView.setTag(products.get(position));
            textView.setTextSize(13);
            textView.setGravity(Gravity.CENTER);
            textView.setPadding(30,20,30,20);
            textView.setOnClickListener(tagClickListener);
            XMViewUtil.setText(textView, products.get(position));
        }

        @Override
        public int getItemCount() {
            return products.size();
        }

        public void setData(List<String> data) {
            this.products = data;
            notifyDataSetChanged();
        }
    }

    /**
     * Stores the values initData reads from the arguments. A null key is saved as an empty string,
     * which means no preset text and no preset site.
     */
    public static OuterSearchFragment Instance(String search_key,int searchType ,int pos) {
        OuterSearchFragment fragment = new OuterSearchFragment();

        Bundle bundle = new Bundle();
        if (search_key == null) {
            search_key = "";
        }
        bundle.putInt("searchType", searchType);
        bundle.putString("searchKey", search_key);
        bundle.putInt("pos", pos);

        fragment.setArguments(bundle);
        return fragment;
    }

    //function for Search
    @OnClick(R.id.iv_delete_search)
    public void doDelete(){
        // Clears the history in memory, on screen and in AppSettings. tagAdapter is created in
        // initSearchView, so this is expected only after the config has loaded.
        searchKeys.clear();
        tagAdapter.setData(searchKeys);
        AppSettings.getInstance().setSearchKey(searchKeys);
    }

    @OnClick(R.id.iv_search)
    public void doSearch() {
        // Trims surrounding whitespace and removes the characters { } [ ] before the empty check.
        final String searchTxt = txtInput.getText().toString().trim().replace("\\s", "").replace("{", "").replace("}", "").replace("[", "").replace("]", "");
        if (TextUtils.isEmpty(searchTxt)) {
            ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.hint_search_kw_tip));
            return;
        }
        doSearchNovel(searchTxt);
    }

    @OnClick(R.id.btn_hyh)
    public void hyh() {
        doHyh();
    }

    // shows up to three randomly picked recommended books
    private void doHyh() {
        // Works on a copy, so shuffling and trimming leave the full list intact for the next tap.
        List<ListBookDao> recommendLists = new ArrayList<>(this.recommendLists);
        ListUtil.randList(recommendLists);
        if (recommendLists.size() > 3) {
            // subList is a view of the shuffled local copy. With 7 books the first 3 are shown;
            // with 2 books both are shown.
            recommendLists = recommendLists.subList(0, 3);
        }
        bookAdapter.setData(recommendLists);
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Runs for a tapped history tag: strips line breaks, tabs and backspace characters from the
     * stored key, cuts it to 15 characters, puts it in the input with the cursor at the end, and
     * searches.
     */
    final View.OnClickListener tagClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            String keyTxt = v.getTag().toString().replaceAll("\n","").replaceAll("\r","").replaceAll("\t","").replaceAll("\b","");
            if (keyTxt.length() > 15) {
                // Example: a 20-character key keeps its first 15 characters.
                keyTxt = keyTxt.substring(0,15);
            }
            txtInput.setText(keyTxt);
            txtInput.setSelection(txtInput.length());
            doSearchNovel(keyTxt);
        }
    };
    /**
     * Records the key in history, logs the search start, then opens the result screen for the key
     * and the working site's source type.
     */
    private void doSearchNovel(String keyTxt){
        //move the key to the front of the saved history, which the other tab may have changed
        searchKeys.clear();
        searchKeys.addAll(AppSettings.getInstance().getSearchKey());
        // Removing before inserting keeps each key once. History [b, a, c] searched with a becomes
        // [a, b, c]; a new key d gives [d, b, a, c].
        searchKeys.remove(keyTxt);
        searchKeys.add(0,keyTxt);
        tagAdapter.setData(searchKeys);
        // Persist the reordered list so the next reload sees it.
        AppSettings.getInstance().setSearchKey(searchKeys);

        Map<String, Object> params = new HashMap<>();
        params.put("search_pos", String.valueOf(pos));
        params.put("search_key", keyTxt);
        // Reads the working site, so this depends on the config having loaded.
        params.put("search_site", workingSearchModel.getSrcType());
        UMEvt.logEvent("evt_search_book_start", params);

        // Search and show result

        startActivity(SearchResultListActivity.InstanceForNovel(XApp.getInstance(), keyTxt, true, pos, workingSearchModel.getSrcType()));
    }

    @Override
    public int getViewResId() {
        return R.layout.act_outer_search;
    }
    @Override
    public void initView() {
        setTitleBarEnable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
            txtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                            String keyTxt = txtInput.getText().toString().replaceAll("\n","").replaceAll("\r","").replaceAll("\t","").replaceAll("\b","");
                            if (keyTxt.length() > 15) {
                                keyTxt = keyTxt.substring(0,15);
                            }
                            if (TextUtils.isEmpty(keyTxt)) {
                                ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.hint_search_kw_tip));
                                return true;
                            }
                            doSearchNovel(keyTxt);
                        return true;
                    }
                    // Any other editor action is left to the default handling.
                    return false;
                }
            });
    }

    private void hideSeachConfigErrorView(){
        // The error panel and the search panels are shown in opposite states.
        vSearchError.setVisibility(View.GONE);
        vSearch.setVisibility(View.VISIBLE);
        searchRecordView.setVisibility(View.VISIBLE);
    }
    private void showSearchConfigErrorView(){
        vSearchError.setVisibility(View.VISIBLE);
        vSearch.setVisibility(View.GONE);
        searchRecordView.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        // The arguments are read again on each call, so refresh starts from the factory values,
        // not from values passed to setData.
        pos = getArguments().getInt("pos", 1);
        searchKey = getArguments().getString("searchKey", "");
        final int searchType = getArguments().getInt("searchType", BookSource.BOOK_SRC_du1du);
        RxUtil.<SearchConfigDao>IO2Main( emitter ->{
            // Runs off the main thread. A missing config falls back to the defaults.
            SearchConfigDao searchConfigDao = XApp.getInstance().getSearchConfig();
            if (searchConfigDao == null) {
                searchConfigDao = SearchConfigDao.defaults();
            }
            List<SearchSiteDoc> allSearchSites = searchConfigDao.getSearchSiteList();
            // An empty site list gets a built-in site added at the front, so later steps have a
            // site to choose from.
            if (allSearchSites.isEmpty()){
                allSearchSites.add(0,SearchSiteDoc.builtin());
            }
            // A config that is not enabled is reported with ResourceNotFoundException, which
            // onError treats as a marker for the error panel.
            if (searchConfigDao == null || !searchConfigDao.enabled()) {
                throw new ResourceNotFoundException("");
            }
            emitter.onNext(searchConfigDao);
        }).subscribe(new EmptyObserver<SearchConfigDao>() {
            @Override
            public void onError(Throwable t) {
                setLoadViewEnable(false, false);
                // Only the marker exception shows the config error panel, and the banner is still
                // set up. Any other failure shows the base error view.
                if (t instanceof ResourceNotFoundException){
                    showSearchConfigErrorView();
                    recommendLoading.setVisibility(View.GONE);
                    initAdmobAD();
                } else {
                    setErrorViewEnable(true, false);
                }
            }

            @Override
            public void onSubscribe(Disposable d) {
                // The disposable goes to addDisposable. Every state view is reset and loading is
                // shown before the work starts.
                addDisposable(d);
                hideSeachConfigErrorView();
                setEmpyViewEnable(false);
                setErrorViewEnable(false, false);
                setLoadViewEnable(true, false);
            }

            @Override
            public void onNext(SearchConfigDao value) {
                setLoadViewEnable(false, false);
                searchConfigDao = value;
                // Works on a copy, so removing the default site leaves the config's list
                // unchanged. The default site stays out of the grid but can still become the
                // working site.
                List<SearchSiteDoc> allSearchSites = new ArrayList<>(searchConfigDao.getSearchSiteList());
                if (searchConfigDao.getDefaultSearchDoc() != null){
                    allSearchSites.remove(searchConfigDao.getDefaultSearchDoc());
                }
                // A preset key selects the site of that source type. Otherwise an earlier choice
                // is kept, then the first grid site, and the default site only when the grid is
                // empty.
                if(!TextUtils.isEmpty(searchKey)){
                    workingSearchModel = searchConfigDao.getSearchSiteByType(searchType);
                }
                if (workingSearchModel == null){
                    workingSearchModel = allSearchSites.isEmpty() ? searchConfigDao.getDefaultSearchDoc() : allSearchSites.get(0);
                }
                if(!TextUtils.isEmpty(searchKey)){
                    //only for search
                    XMViewUtil.setText(txtInput,searchKey);
                    txtInput.setSelection(txtInput.length());
                }
                // The hint follows the chosen site's localized hint.
                txtInput.setHint(XMViewUtil.localeString(workingSearchModel.getSearchHint()));
                initSearchView(allSearchSites);
            }
        });
    }
    /**
     * Runs after the config loads: sets up the banner, the site grid, recommended books on a new
     * thread, and the history tags.
     */
    private void initSearchView(List<SearchSiteDoc> allSearchSites) {
        //init the ad
        initAdmobAD();
        //init search view
        initRecommendView(allSearchSites);
        RxUtil.<List<ListBookDao>>NewThread2Main(emitter -> {
            List<ListBookDao> allBooks = new ArrayList<>();
            try {
                // Uses the dedicated list id when it is set, otherwise the general recommend list
                // id.
                String recommendLId = XApp.getInstance().getAppServerInfo().getSearchOutRLId();
                if (TextUtils.isEmpty(recommendLId)){
                    recommendLId = XApp.getInstance().getAppServerInfo().getRecommendLId();
                }
                // The cache file name is the list id plus "_p0"; a list id abc gives abc_p0.
                String fileName = recommendLId + "_" + "p0";
                List<ListBookDao> lists = CacheHelper.loadCacheBookList(XApp.getInstance(), fileName);
                allBooks.addAll(lists);
                // Queries remotely only when the cache gave nothing. A non-empty result is cached
                // for the next time.
                if (allBooks.isEmpty()){
                    QueryResultPage<ListBookDao> queryResultPage = DDBUtil.listBookData(recommendLId,recommendLId,null);
                    if (queryResultPage != null) {
                        if (!queryResultPage.getResults().isEmpty()) {
                            CacheHelper.cacheBookList(XApp.getInstance(), fileName, queryResultPage.getResults());
                        }
                        allBooks.addAll(queryResultPage.getResults());
                    }
                }
            } catch (Exception e){
                // A failure is only printed. Whatever was collected, possibly nothing, is still
                // emitted, so the recommended area just stays empty.
                e.printStackTrace();
            }
            emitter.onNext(allBooks);
        }).subscribe(new EmptyObserver<List<ListBookDao>>() {
            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
                recommendLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(List<ListBookDao> allBooks) {
                recommendLoading.setVisibility(View.GONE);
                initRecommendBooksView(allBooks);
            }

            @Override
            public void onError(Throwable t) {
                recommendLoading.setVisibility(View.GONE);
            }
        });
        SpacesItemDecoration decoration2 = new SpacesItemDecoration(20);
        // Decorations are added only once because initSearchView runs again on each refresh, and
        // each extra decoration would add more spacing.
        if (tagFlowLayout.getItemDecorationCount() == 0) {
            tagFlowLayout.addItemDecoration(decoration2);
        }
        StaggeredGridLayoutManager llm = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        tagFlowLayout.setLayoutManager(llm);

        final List<String> keys = AppSettings.getInstance().getSearchKey();

        searchKeys.clear();
        searchKeys.addAll(keys);
        // A new adapter is bound to searchKeys each time. It keeps that list object, so later
        // edits to searchKeys appear after setData.
        tagAdapter = new TextTagAdapter();
        tagAdapter.setData(searchKeys);
        tagFlowLayout.setAdapter(tagAdapter);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Shuffles the given sites in place and shows at most 12 in a three-column grid. With 20
     * sites, 12 random ones appear. It also attaches the book list's adapter and layout.
     */
    private void initRecommendView(List<SearchSiteDoc> allSearchSites) {

        ListUtil.randList(allSearchSites);
        if (allSearchSites.size() > 12){
            allSearchSites = new ArrayList<>(allSearchSites.subList(0,12));
        }
        searchSites.setLayoutManager(new GridLayoutManager(getContext(), 3));
        List<SearchSiteDoc> recommendViews = new ArrayList<>();
        recommendViews.addAll(allSearchSites);

        MasonryAdapter adapter = new MasonryAdapter(recommendViews);
        searchSites.setAdapter(adapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(10);
        if (searchSites.getItemDecorationCount() == 0) {
            searchSites.addItemDecoration(decoration);
        }
        searchSites.getAdapter().notifyDataSetChanged();
        // Reuses the site grid's decoration object, added only if the book list has none yet.
        if (recyclerBooksView.getItemDecorationCount() == 0) {
            recyclerBooksView.addItemDecoration(decoration);
        }
        recyclerBooksView.setAdapter(bookAdapter);
        recyclerBooksView.setLayoutManager(new GridLayoutManager(getContext(),3));
        bookAdapter.notifyDataSetChanged();
    }
    /**
     * Replaces the full recommended list, then shows a first random pick.
     */
    private void initRecommendBooksView(List<ListBookDao> allBooks) {
        if (allBooks == null) {
            allBooks = new ArrayList<>();
        }
        recommendLists.clear();
        recommendLists.addAll(allBooks);
        doHyh();
    }

    /**
     * Shows and loads the banner only when AdHelper allows search banners, otherwise hides it. It
     * returns early once mAdView has been cleared.
     */
    private void initAdmobAD() {
        if (mAdView == null) {
            return;
        }

        if (!AdHelper.Instance().isShowSearchBannerAd()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView = mContentView.findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadData();
        }
    }

    @Override
    public void onResume() {
        // Passes the lifecycle to the banner while it is still bound.
        if (mAdView != null) {
            mAdView.onResume();
        }
        super.onResume();
    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onDestroy() {
        if (mAdView != null) {
            mAdView.onDestroy();
        }
        // Cleared so that later lifecycle calls skip the banner.
        mAdView = null;

        // clean repo
        if (appRepo != null) {
            // Releases the repository before it is dropped.
            appRepo.clean();
        }
        appRepo = null;
        super.onDestroy();
    }

    @Override
    public void refresh() {
        // Reruns the whole load from the fragment arguments.
        initData();
    }

    /**
     * Updates the key and pos, and shows the key in the input only when the view is bound and the
     * key is non-empty. A non-empty key also selects the site of searchType once the config is
     * loaded. No search is started.
     */
    public void setData(String searchKey,int searchType,int pos) {
        this.pos = pos;
        this.searchKey = searchKey;
        if (!TextUtils.isEmpty(searchKey) && txtInput != null){
            XMViewUtil.setText(txtInput,this.searchKey);
            txtInput.setSelection(txtInput.length());
        }
        SearchSiteDoc site = TextUtils.isEmpty(searchKey) || searchConfigDao == null ? null : searchConfigDao.getSearchSiteByType(searchType);
        if (site != null) {
            workingSearchModel = site;
            // Redraws the grid only when it is bound and has an adapter, so the new selection
            // shows.
            if (searchSites != null && searchSites.getAdapter() != null)
                searchSites.getAdapter().notifyDataSetChanged();
        }
    }
}
