/*
 * Search screen: initData loads the search config through RxUtil.IO2Main and checks it, and onNext
 * picks the site used for searches, fills the input box and then calls initSearchView. A disabled
 * config ends in ResourceNotFoundException, which shows the config error view instead.
 * initSearchView fills the tag grid, loads recommended books from cache or DynamoDB, and builds
 * the history grid from AppSettings. The search button, the keyboard search action and a history
 * tag all reach doSearchNovel, which saves the history, logs an event and opens the results
 * activity. initView must run before initData, because onNext reads the searchKey that initView
 * sets.
 */
package com.milevia.store.search;

import android.net.Uri;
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
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import butterknife.BindView;
import butterknife.OnClick;

import com.amazonaws.mobileconnectors.dynamodbv2.dynamodbmapper.QueryResultPage;
import com.amazonaws.services.cognitoidentity.model.ResourceNotFoundException;
import com.app.base.BaseFragment;
import com.app.base.content.BookSource;
import com.app.base.js.UriHelper;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.ListUtil;
import com.app.base.view.adapter.vh.SimpleBookViewHolder;
import com.aws.dao.ListBookDao;
import com.aws.dao.doc.SearchSiteDoc;
import com.aws.dao.doc.TagDoc;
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
import java.util.Random;

import org.mx.ad.v2.XFBannerV2;

public class InnerSearchFragment extends BaseFragment
{
    /**
     * Set by the view binding; onDestroy and unbind set it back to null, and initAdmobAD then does
     * nothing.
     */
    @BindView(R.id.adView)
    public XFBannerV2 mAdView = null;

    /**
     * Seven opaque ARGB text colours; MasonryView.setData picks one at random on each bind.
     */
    private static int[] bgColorList = {0xFF660000, 0xFF330099, 0xFF009900, 0xFF006600, 0xFFCC9900, 0xFFFF00CC, 0xFF990000};
    /**
     * Seeded with the current time and shared by every tag view, for text size and colour.
     */
    private static Random random = new Random(System.currentTimeMillis());

    /**
     * Set only in initData's onNext; setData checks it for null because it stays null until the
     * load succeeds.
     */
    SearchConfigDao searchConfig;

    private String searchKey;
    /**
     * Sent as "search_pos" in the search event and passed on to the results activity.
     */
    private int pos;

    /**
     * A null key is stored as "", and pos is stored under "logPos", which initView reads first;
     * "searchType" is not put here, so the later lookups fall back to BOOK_SRC_du1du.
     */
    public static InnerSearchFragment Instance(String searchKey, int pos)
    {
        InnerSearchFragment fragment = new InnerSearchFragment();
        Bundle bundle = new Bundle();
        bundle.putString("searchKey", searchKey == null ? "" : searchKey);
        bundle.putInt("logPos", pos);
        fragment.setArguments(bundle);
        return fragment;
    }

    /**
     * Used when the config is disabled: only the error view stays visible.
     */
    private void showSearchConfigErrorView()
    {
        vSearchError.setVisibility(View.VISIBLE);
        vSearchTags.setVisibility(View.GONE);
        vSearch.setVisibility(View.GONE);
        searchRecordView.setVisibility(View.GONE);
    }

    /**
     * Called from each subscribe, so a refresh starts again from the normal layout.
     */
    private void hideSeachConfigErrorView()
    {
        vSearchError.setVisibility(View.GONE);
        vSearchTags.setVisibility(View.VISIBLE);
        vSearch.setVisibility(View.VISIBLE);
        searchRecordView.setVisibility(View.VISIBLE);
    }

    /**
     * Site used for searches; set in onNext or setData and null before that, so doSearchNovel
     * returns early until it is set.
     */
    private SearchSiteDoc workingSearchModel = null;
    @Override
    public void initData()
    {
        //加载search config
        RxUtil.<SearchConfigDao>IO2Main(emitter -> {
            SearchConfigDao config = XApp.getInstance().getSearchConfig();
            if (config == null)
            {
                config = SearchConfigDao.defaults();
            }
            List<SearchSiteDoc> searchSites = config.getSearchSiteList();
            // Makes sure the first site is the S3 split source: for an empty list, or one that
            // starts with du1du, a builtin site is put at index 0.
            if (searchSites.isEmpty() || searchSites.get(0).getSrcType() != BookSource.BOOK_SRC_S3_SPLIT)
            {
                SearchSiteDoc model = SearchSiteDoc.builtin();
                searchSites.add(0, model);
            }
            // A disabled config throws ResourceNotFoundException, which onError tells apart from
            // other failures.
            if (config == null || !config.enabled())
            {
                throw new ResourceNotFoundException("");
            }
            emitter.onNext(config);
        }).subscribe(new EmptyObserver<SearchConfigDao>() {
            @Override
            public void onError(Throwable e) {
                // Config disabled: error view, recommend loading view and ads. Any other failure:
                // the generic error view.
                setLoadViewEnable(false, false);
                if (e instanceof ResourceNotFoundException)
                {
                    showSearchConfigErrorView();
                    recommendLoading.setVisibility(View.VISIBLE);
                    initAdmobAD();
                }
                else {
                    setErrorViewEnable(true, false);
                }
            }

            @Override
            public void onSubscribe(Disposable disposable) {
                // Puts the loading state back before the result arrives, so a refresh never shows
                // the old error or empty view.
                addDisposable(disposable);
                hideSeachConfigErrorView();
                setEmpyViewEnable(false);
                setErrorViewEnable(false, false);
                setLoadViewEnable(true, false);
            }

            @Override
            public void onNext(SearchConfigDao searchConfig) {
                setLoadViewEnable(false, false);
                InnerSearchFragment.this.searchConfig = searchConfig;
                // No shown caller puts "searchType", so in practice this is BOOK_SRC_du1du.
                int searchType = getArguments().getInt("searchType", BookSource.BOOK_SRC_du1du);
                // With no key, the site from an earlier load is kept, or the default is used when
                // there is none.
                if (!TextUtils.isEmpty(searchKey))
                {
                    workingSearchModel = InnerSearchFragment.this.searchConfig.getSearchSiteByType(searchType);
                }
                if (workingSearchModel == null)
                {
                    workingSearchModel = InnerSearchFragment.this.searchConfig.getDefaultSearchDocSafty();
                }
                if (!TextUtils.isEmpty(searchKey))
                {
                    XMViewUtil.setText(txtInput, searchKey);
                    txtInput.setSelection(txtInput.length());
                }
                // The hint text comes from whichever site was picked above.
                txtInput.setHint(XMViewUtil.localeString(workingSearchModel.getSearchHint()));
                // Has to come after searchConfig is assigned, because initSearchView reads its
                // tags.
                initSearchView();
            }
        });
    }

    private void initRecommendView(List<TagDoc> tags)
    {
        // After ListUtil.randList, only the first 8 tags are kept; for example, 12 tags become 8.
        // The copy is cut off from the config's list.
        ListUtil.randList(tags);
        if (tags.size() > 8)
        {
            tags = new ArrayList<>(tags.subList(0, 8));
        }
        StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        // The adapter gets its own list, so the config's tag list is not shared with it.
        List<TagDoc> tmpList = new ArrayList<>();
        tmpList.addAll(tags);
        MasonryAdapter oscAdapter = new MasonryAdapter(tmpList);
        recyclerView.setAdapter(oscAdapter);
        SpacesItemDecoration decoration = new SpacesItemDecoration(4);
        // initRecommendView runs again on each refresh, so the spacing is added only once and does
        // not stack; the same decoration object also serves the books grid.
        if (recyclerView.getItemDecorationCount() == 0)
        {
            recyclerView.addItemDecoration(decoration);
        }
        recyclerView.getAdapter().notifyDataSetChanged();


        //推荐书架
        if (recyclerBooksView.getItemDecorationCount() == 0)
        {
            recyclerBooksView.addItemDecoration(decoration);
        }
        // bookAdapter is a field, so it keeps showing the books picked by the last doHyh until new
        // data arrives.
        recyclerBooksView.setAdapter(bookAdapter);
        recyclerBooksView.setLayoutManager(new GridLayoutManager(getContext(), 3));
        bookAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter for the tag grid; its list is fixed when it is built.
     */
    private class MasonryAdapter extends RecyclerView.Adapter<MasonryView>
    {
        private List<TagDoc> products;

        public MasonryAdapter(List<TagDoc> products)
        {
            super();
            this.products = products;
        }

        @Override
        public int getItemCount()
        {
            return products.size();
        }

        @Override
        public void onBindViewHolder(MasonryView masonryView, int i)
        {
            masonryView.setData(products.get(i));
        }

        @Override
        public MasonryView onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            View v = LayoutInflater.from(viewGroup.getContext()).
                    inflate(R.layout.ft_recommend_search_key_text, viewGroup, false);
            return new MasonryView(v);
        }
    }

    /**
     * The click opens tagDoc.uri_data through UriHelper with the source "searchTag"; any
     * exception, such as a null uri, is only printed.
     */
    public class MasonryView extends RecyclerView.ViewHolder
    {
        TextView textView;

        TagDoc tagDoc;

        public MasonryView(View itemView)
        {
            super(itemView);
            textView = (TextView)itemView;
            textView.setBackgroundColor(0xFFF2F2F2);
            // The listener is made once per holder and reads tagDoc when clicked, so a recycled
            // holder opens the tag it shows now.
            textView.setOnClickListener(v -> {
                try
                {
                    String uri = tagDoc.uri_data;
                    Uri uriTmp = Uri.parse(uri);
                    UriHelper.openUri(InnerSearchFragment.this.getContext(), uriTmp, "searchTag");
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            });
        }

        public void setData(TagDoc tagDoc)
        {
            this.tagDoc = tagDoc;
            // nextFloat is in [0,1), so the size ranges from 12 up to, but not including, 14.
            textView.setTextSize(12 + Math.abs(random.nextFloat() * 2));
            // getTextSize gives pixels, and the top and bottom padding are 1.2 times that; 30 px
            // text gets 36 px of padding.
            int padding = (int)textView.getTextSize();
            textView.setPadding(0, (int)(padding * 1.2f), 0, (int)(padding * 1.2f));
            XMViewUtil.setText(textView, tagDoc.getTitle());
            textView.setShadowLayer(2, 2, 2, 0x0FFEEEEE);
            // The colour is picked again on every bind, so a tag can change colour when it is
            // scrolled back into view.
            textView.setTextColor(bgColorList[random.nextInt(bgColorList.length)]);
        }
    }

    /**
     * Shows the ads, fills the tag grid, starts the recommended book load, then builds the history
     * grid.
     */
    private void initSearchView()
    {
        initAdmobAD();
        tagLoading.setVisibility(View.GONE);
        List<TagDoc> tags = searchConfig.getSearchTags();
        initRecommendView(tags);
        RxUtil.<List<ListBookDao>>NewThread2Main(emitter -> {
            List<ListBookDao> bookDaoList = new ArrayList<ListBookDao>();
            try
            {
                // Uses the search list id, or the recommend list id when it is empty; the id "abc"
                // gives the cache key "abc_p0".
                String rlId = XApp.getInstance().getAppServerInfo().getSearchRLId();
                if(TextUtils.isEmpty(rlId))
                {
                    rlId = XApp.getInstance().getAppServerInfo().getRecommendLId();
                }
                String cacheKey = rlId + "_p0";

                //1,try to get list book data
                List<ListBookDao> cache = CacheHelper.loadCacheBookList(XApp.getInstance(), cacheKey);
                // DynamoDB is queried only when the cache is empty. Only a non-empty result is
                // cached, so an empty one is fetched again next time.
                bookDaoList.addAll(cache);
                if (cache.isEmpty())
                {
                    QueryResultPage<ListBookDao> queryResultPage = DDBUtil.listBookData(rlId, rlId, null);
                    if (queryResultPage != null)
                    {
                        if (!queryResultPage.getResults().isEmpty()) {
                            CacheHelper.cacheBookList(XApp.getInstance(), cacheKey, queryResultPage.getResults());
                        }
                        bookDaoList.addAll(queryResultPage.getResults());
                    }
                }
            }
            catch (Exception ex)
            {
                // A failure here is only printed, and whatever was collected is still sent on,
                // which can be an empty list.
                ex.printStackTrace();
            }
            emitter.onNext(bookDaoList);
        }).subscribe(new EmptyObserver<List<ListBookDao>>()
        {
            @Override
            public void onError(Throwable e) {
                // Only hides the spinner; the book grid keeps its earlier contents.
                recommendLoading.setVisibility(View.GONE);
            }

            @Override
            public void onSubscribe(Disposable d) {
                addDisposable(d);
                recommendLoading.setVisibility(View.VISIBLE);
            }

            @Override
            public void onNext(List<ListBookDao> listBookDaoList) {
                recommendLoading.setVisibility(View.GONE);
                //init Book Shelf
                initRecommendBooksView(listBookDaoList);
            }
        });


        // Added only once, for the same reason as in initRecommendView.
        SpacesItemDecoration decoration = new SpacesItemDecoration(20);
        if (tagFlowLayout.getItemDecorationCount() == 0)
        {
            tagFlowLayout.addItemDecoration(decoration);
        }
        StaggeredGridLayoutManager layoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        tagFlowLayout.setLayoutManager(layoutManager);
        // History comes from AppSettings and is written back on each change (the other tab keeps a
        // copy of its own, so saving on destroy would put back a stale list). tagAdapter holds
        // searchKeys itself rather than a copy, so each setData call shows the current list.
        List<String> keys = AppSettings.getInstance().getSearchKey();
        searchKeys.clear();
        searchKeys.addAll(keys);
        tagAdapter = new TextTagAdapter();
        tagAdapter.setData(searchKeys);
        tagFlowLayout.setAdapter(tagAdapter);
        tagAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter for the search history. setData keeps the list it is given rather than a copy, and
     * each item's click goes to tagClickListener.
     */
    private class TextTagAdapter extends RecyclerView.Adapter<TextViewHolder>
    {
        private List<String> products = new ArrayList<String>();
        public TextTagAdapter()
        {
            super();
        }

        public int getItemCount()
        {
            return products.size();
        }

        public void setData(List<String> keyWords)
        {
            this.products = keyWords;
            this.notifyDataSetChanged();
        }

        public void onBindViewHolder(TextViewHolder masonryView, int i)
        {
            TextView textView = (TextView)masonryView.itemView;
            // The view's tag holds the keyword that tagClickListener reads.
            textView.setTag(products.get(i));
            textView.setTextSize(13);
            textView.setGravity(Gravity.CENTER);
            // Padding values are in pixels.
            textView.setPadding(30, 20, 30, 20);
            textView.setOnClickListener(tagClickListener);
            XMViewUtil.setText(textView, products.get(i));
        }

        public TextViewHolder onCreateViewHolder(ViewGroup viewGroup, int i)
        {
            // Built in code with no layout file; only the selector background is set here.
            TextView v = new TextView(InnerSearchFragment.this.getContext());
            v.setBackgroundResource(R.drawable.wx_tag_view_bg_selector);
            return new TextViewHolder(v);
        }
    }

    public class TextViewHolder extends RecyclerView.ViewHolder
    {
        public TextViewHolder(@NonNull View itemView)
        {
            super(itemView);
        }
    }

    @BindView(R.id.v_recommend_loading)
    public InsideLoadLayout recommendLoading;
    @BindView(R.id.v_tags_loading)
    public InsideLoadLayout tagLoading;

    @BindView(R.id.edit_input)
    public EditText txtInput;

    @BindView(R.id.v_search)
    public View vSearch;

    @BindView(R.id.ll_search_error)
    public View vSearchError;
    @BindView(R.id.ll_search_tags)
    public View vSearchTags;

    @BindView(R.id.v_search_records)
    public View searchRecordView;

    @BindView(R.id.v_flowlayout)
    public RecyclerView tagFlowLayout;

    @BindView(R.id.recycle_recommend_view)
    public RecyclerView recyclerView;

    @BindView(R.id.recycle_recommend_books)
    public RecyclerView recyclerBooksView;

    ListPopupWindow popupWindow;

    /**
     * Null until initSearchView builds it; doSearchNovel returns early while it is null.
     */
    TextTagAdapter tagAdapter;

    @OnClick(R.id.btn_hyh)
    public void hyh()
    {
        doHyh();
    }
    /**
     * Copies recommendLists so that the full list is not reordered, runs ListUtil.randList on the
     * copy, then shows at most 6 books; 10 loaded books give 6.
     */
    private void doHyh()
    {
        List<ListBookDao> daoList = new ArrayList<ListBookDao>(recommendLists);
        ListUtil.randList(daoList);
        if (daoList.size() > 6)
        {
            daoList = daoList.subList(0, 6);
        }
        bookAdapter.setData(daoList);
        bookAdapter.notifyDataSetChanged();
    }

    @OnClick(R.id.iv_search)
    public void doSearch()
    {
        // Trims, then removes "{", "}", "[" and "]"; for example "[abc]" becomes "abc". When
        // nothing is left, a hint toast is shown instead of a search.
        String key = txtInput.getText().toString().trim();
        String clearKey = key.replace("\\s", "").replace("{", "").replace("}", "").replace("[", "").replace("]", "");
        if(TextUtils.isEmpty(clearKey))
        {
            ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.hint_search_kw_tip));
            return;
        }
        doSearchNovel(clearKey);
    }

    private void doSearchNovel(String key)
    {
        // Removing before inserting at 0 moves a repeated key to the front, so it appears only
        // once. It starts from the saved history, which the other tab may have changed.
        if (tagAdapter == null || workingSearchModel == null)
        {
            return;
        }
        searchKeys.clear();
        searchKeys.addAll(AppSettings.getInstance().getSearchKey());
        searchKeys.remove(key); //clear the same keywords to avoid duplicated.
        searchKeys.add(0, key);
        tagAdapter.setData(searchKeys);
        AppSettings.getInstance().setSearchKey(searchKeys);
        // Event fields: pos as a string, the keyword and the site's source type.
        Map<String, Object> map = new HashMap<>();
        map.put("search_pos", String.valueOf(pos));
        map.put("search_key", key);
        // workingSearchModel is null until the config load reaches onNext, so a search started
        // earlier returns above.
        map.put("search_site", workingSearchModel.getSrcType());
        UMEvt.logEvent("evt_search_book_start", map);
        // Opens the results with the keyword, false, pos and the source type of the chosen site.
        startActivity(SearchResultListActivity.InstanceForNovel(XApp.getInstance(), key, false, pos, workingSearchModel.getSrcType()));
    }

    @OnClick(R.id.iv_delete_search)
    public void doDelete()
    {
        // Clears the history in memory, in the adapter and in AppSettings, so the other tab will
        // read an empty list.
        searchKeys.clear();
        tagAdapter.setData(searchKeys);
        AppSettings.getInstance().setSearchKey(searchKeys);
    }

    /**
     * The list that tagAdapter shows; doSearchNovel and doDelete change it in place.
     */
    private List<String> searchKeys = new ArrayList<String>();
    final View.OnClickListener tagClickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v) {
            // Removes newline, carriage return, tab and backspace characters, then keeps at most
            // 15 characters; a 20-character history entry is searched by its first 15.
            String keywords = v.getTag().toString().replaceAll("\n", "").replaceAll("\r", "")
                    .replaceAll("\t", "").replaceAll("\b", "");
            if(keywords.length() > 15)
            {
                keywords = keywords.substring(0, 15);
            }
            // The box shows the text that was actually searched.
            txtInput.setText(keywords);
            txtInput.setSelection(txtInput.length());
            doSearchNovel(keywords);
        }
    };


    @Override
    public int getViewResId()
    {
        return R.layout.search_act;
    }

    @Override
    public void initView()
    {
        // Reads "logPos", then "pos", using 1 when absent, and "searchKey", using "" when absent.
        pos = getArguments().getInt("logPos", getArguments().getInt("pos", 1));
        searchKey = getArguments().getString("searchKey", "");
        setTitleBarEnable(false);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.CUPCAKE)
        {
            txtInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
                @Override
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Cleans and caps the text as a tag click does, and shows a toast if only
                    // blanks are left. Returning true consumes the search action; any other action
                    // returns false and is not handled.
                    if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                        String keywords = txtInput.getText().toString().replaceAll("\n", "").replaceAll("\r", "")
                                .replaceAll("\t", "").replaceAll("\b", "");
                        if(keywords.length() > 15)
                        {
                            keywords = keywords.substring(0, 15);
                        }
                        if (TextUtils.isEmpty(keywords.trim()))
                        {
                            ToastUtil.showToast(XApp.getInstance().getResources().getString(R.string.hint_search_kw_tip));
                            return true;
                        }
                        doSearchNovel(keywords);
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    /**
     * Runs both after a successful load and on the config error path. The banner is hidden when
     * AdHelper turns it off; otherwise it is looked up again in mContentView, shown and loaded.
     */
    private void initAdmobAD() {
        if (null == mAdView) return;
        if (!AdHelper.Instance().isShowSearchBannerAd()) {
            mAdView.setVisibility(View.GONE);
        } else {
            mAdView = (XFBannerV2) mContentView.findViewById(R.id.adView);
            mAdView.setVisibility(View.VISIBLE);
            mAdView.loadData();
        }
    }


    @Override
    public void refresh()
    {
        // Runs the whole load again; subscribe resets the views first.
        initData();
    }

    @Override
    public void onPause()
    {
        // Passes the fragment's pause and resume on to the banner, if it is still there.
        if (null != mAdView) {
            mAdView.onPause();
        }
        super.onPause();
    }

    @Override
    public void onResume()
    {
        if (null != mAdView)
        {
            mAdView.onResume();
        }
        super.onResume();
    }
    @Override
    public void onDestroy()
    {
        // Releases the banner, appRepo and the popup, and clears each field, so later calls find
        // null and skip them.
        if(null != mAdView)
        {
            mAdView.onDestroy();
        }
        mAdView = null;
        if(null != appRepo)
        {
            appRepo.clean();
        }
        appRepo = null;
        if(null != popupWindow && popupWindow.isShowing())
        {
            popupWindow.dismiss();
        }
        popupWindow = null;
        super.onDestroy();
    }

    /**
     * Only a non-empty key overwrites the input; an empty key leaves the current text. txtInput
     * must already be bound. A non-empty key also picks the site by the "searchType" argument
     * again, as the config load does.
     */
    public void setData(String key, int pos)
    {
        this.pos = pos;
        searchKey = key;
        if (!TextUtils.isEmpty(searchKey))
        {
            XMViewUtil.setText(txtInput, searchKey);
            txtInput.setSelection(txtInput.length());
            if (searchConfig != null)
            {
                workingSearchModel = searchConfig.getSearchSiteByType(getArguments().getInt("searchType", BookSource.BOOK_SRC_du1du));
                if (workingSearchModel == null)
                {
                    workingSearchModel = searchConfig.getDefaultSearchDocSafty();
                }
            }
        }
    }

    /**
     * Cleaned and dropped in onDestroy.
     */
    AppRepo appRepo = new AppRepo();


    /**
     * Adapter for the recommended books; setData keeps the given list and refreshes. Each row is a
     * SimpleBookItemView bound with the book's id, title and cover.
     */
    private class SimpleBookAdapter extends RecyclerView.Adapter<SimpleBookViewHolder> {

        private List<ListBookDao> products = new ArrayList<ListBookDao>();

        public SimpleBookAdapter()
        {
            super();
        }

        public int getItemCount()
        {
            return products.size();
        }

        public void setData(List<ListBookDao> keyWords)
        {
            this.products = keyWords;
            this.notifyDataSetChanged();
        }

        public void onBindViewHolder(SimpleBookViewHolder masonryView, int i) {
            ListBookDao bookDao = products.get(i);
            masonryView.bindData(bookDao.getBookid(), bookDao.getTitle(), bookDao.getCover());
        }

        @Override
        public SimpleBookViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            SimpleBookItemView simpleBookItemView = new SimpleBookItemView(getContext());
            return new SimpleBookViewHolder(simpleBookItemView);
        }
    }

    /**
     * Holds up to 6 books picked from recommendLists by doHyh.
     */
    SimpleBookAdapter bookAdapter = new SimpleBookAdapter();
    /**
     * Full list from the last load; doHyh samples from it on each button press.
     */
    private List<ListBookDao> recommendLists = new ArrayList<ListBookDao>();

    private void initRecommendBooksView(List<ListBookDao> list)
    {
        // A null list is treated as empty, which clears the books grid.
        if (list == null)
        {
            list = new ArrayList<ListBookDao>();
        }
        recommendLists.clear();
        recommendLists.addAll(list);
        doHyh();
    }
}
