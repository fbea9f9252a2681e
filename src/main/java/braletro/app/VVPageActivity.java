/*
 * Shows a page rendered by a Tangram engine with VirtualView templates, built from a page path and
 * navigation data carried in the launching Intent. initView reads the Intent extras and sets up
 * the toolbar. initData then loads the VirtualView config, the page data and any meta data on the
 * application executor, and runs the preprocess actions. When that background step returns true,
 * its callback hands the result to setEngineData. setEngineData replaces any earlier engine,
 * attaches a Glide image loader, card loaders, click and event routing, then binds the engine to
 * the RecyclerView and feeds it the page data. Three helpers switch between the loading, content
 * and error layouts, and onDestroy tears the engine down under the same lock that setEngineData
 * uses to replace it.
 */
package braletro.app;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.BindView;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.fenrivex.glide.GlideApp;
import com.fenrivex.glide.GlideRequest;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.libra.TextUtils;
import com.libra.Utils;
import com.ss.base.mvp.BaseActivity;
import com.tmall.wireless.tangram.TangramEngine;
import com.tmall.wireless.tangram.dataparser.concrete.Card;
import com.tmall.wireless.tangram.structure.BaseCell;
import com.tmall.wireless.tangram.support.InternalErrorSupport;
import com.tmall.wireless.tangram.support.async.AsyncLoader;
import com.tmall.wireless.tangram.support.async.AsyncPageLoader;
import com.tmall.wireless.tangram.support.async.CardLoadSupport;
import com.tmall.wireless.vaf.framework.VafContext;
import com.tmall.wireless.vaf.virtualview.Helper.ImageLoader;
import com.tmall.wireless.vaf.virtualview.event.EventData;
import com.tmall.wireless.vaf.virtualview.event.IEventProcessor;
import com.tmall.wireless.vaf.virtualview.view.image.ImageBase;

import braletro.app.data.VVDataLoader;
import braletro.app.data.VVPageData;
import braletro.app.data.VV_PagePath;
import braletro.dataloader.LoadDataHelper;
import braletro.evt.SampleScrollSupport;
import braletro.evt.UIClickSupport;
import braletro.evt.UIErrorSupport;
import braletro.exception.VVDataLoadUnSupportedException;
import braletro.exception.VVPageDataLoadException;
import braletro.exception.VVViewDataLoadException;
import braletro.glide.VVGlideHelper;
import braletro.page.PageRouter;
import braletro.ui.VVBaseUI;

import java.util.List;
import java.util.concurrent.Callable;

import lib.common.activity.StatusBarCompat;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.utils.ToastUtil;
import lib.common.widget.LoadingLayout;
import lib.common.widget.NetworkErrorLayout;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VVPageActivity extends BaseActivity {
    /**
     * Intent extra key for the serialized VV_PagePath, which initView reads back and requires.
     */
    public static final String ACTION_VPAGE_PATH_ID = "vv_page_path_id";
    /**
     * Intent extra key for the serialized VVPageNavData, which holds the title and the optional
     * button JSON strings.
     */
    public static final String NAV_DATA_ID = "vv_page_nav_data_id";
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.content_recyler_view)
    RecyclerView recyclerView;
    @BindView(R.id.neterror_view)
    NetworkErrorLayout networkErrorLayout;
    @BindView(R.id.loading_view)
    LoadingLayout loadingLayout;
    /**
     * Written only inside synchronized blocks in setEngineData and onDestroy, and read by loader
     * callbacks and the scroll listener, which therefore always use the engine that is current at
     * call time.
     */
    private volatile TangramEngine engine = null;
    /**
     * Assigned on the executor thread in initData and read by the success callback on the way to
     * setEngineData.
     */
    VVConfig config;
    /**
     * Reloaded on every initData call; setEngineData reads its load flags and its card data.
     */
    protected VVPageData pageData;
    /**
     * Reset to null at the start of each load and filled only when the page data names a meta load
     * action.
     */
    protected JSONObject metaData = null;
    /**
     * Optional parameters parsed from the "extral-data" extra; they stay null when the extra is
     * absent or is not valid JSON.
     */
    protected JSONObject extraData;

    private VVPageNavData navData;
    private VV_PagePath vvPagePath;

    /**
     * Builds the launch Intent; params travel as their string form under the key that initView
     * parses.
     */
    public static Intent InstanceWithBaseConfig(Context context, VV_PagePath vvPagePath, VVPageNavData navData, JSONObject params) {
        Intent intent = new Intent(context, VVPageActivity.class);
        intent.putExtra(NAV_DATA_ID, navData);
        intent.putExtra(ACTION_VPAGE_PATH_ID, vvPagePath);
        // NEW_TASK lets callers start this activity from a non-Activity Context, such as the
        // application.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (params != null) {
            intent.putExtra("extral-data", params.toString());
        }
        return intent;
    }


    @Override
    public int getContentView() {
        // Layout that holds the toolbar, the recycler, the error view and the loading view bound
        // by VVPageActivity_ViewBinding.
        return R.layout.ss_vv_page_act;
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initView() {

        // The optional extra is parsed leniently: a parse error is only printed and extraData
        // keeps its previous value, null on first use.
        String data = getIntent().getStringExtra("extral-data");
        if (!TextUtils.isEmpty(data)) {
            try {
                extraData = new JSONObject(data);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        navData = (VVPageNavData) getIntent().getSerializableExtra(NAV_DATA_ID);
        vvPagePath = (VV_PagePath) getIntent().getSerializableExtra(ACTION_VPAGE_PATH_ID);

        // Both extras are required; without either the activity shows a toast, finishes and
        // returns before the toolbar is set up.
        if (navData == null || vvPagePath == null) {
            ToastUtil.showToast("出错了");
            finish();
            return;
        }

        // Each button spec is an optional JSON string; when it is empty or unparsable, null is
        // passed to initNavBar for that slot.
        JSONObject btnLeft = null;
        JSONObject btnRight = null;
        JSONObject btnRight2 = null;
        if (!TextUtils.isEmpty(navData.leftBtn)) {
            try {
                btnLeft = new JSONObject(navData.leftBtn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(navData.rightBtn)) {
            try {
                btnRight = new JSONObject(navData.rightBtn);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        if (!TextUtils.isEmpty(navData.rightBtn2)) {
            try {
                btnRight2 = new JSONObject(navData.rightBtn2);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        VNavBarHelper.initNavBar(this, toolbar, navData.title, btnLeft, btnRight, btnRight2);
    }



    @Override
    public void onResume() {
        super.onResume();
        // Reapplies the title on each resume, after the toolbar was set up once in initView.
        VNavBarHelper.setNavBarTitle(this, toolbar, navData.title);
    }

    /**
     * Also used as the retry action of the error layout, so each call resets the views to loading
     * and starts a fresh load; a successful retry builds a new engine.
     */
    @Override
    public void initData() {

        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        networkErrorLayout.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                initData();
            }
        });
        networkErrorLayout.setVisibility(View.GONE);

        // Returns true when page data loads and either no meta load action exists or the meta data
        // loads and preprocessing succeeds; exceptions thrown here reach onFailed instead.
        XApp.getInstance().getExecutor().async(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                // The config is cached on the application object; the first page reads it from the
                // cache and stores it back for later pages.
                config = XApp.getInstance().getVvConfig();
                if (config == null) {
                    config = VVDataLoader.loadVVConfigFromCache();
                    XApp.getInstance().setVvConfig(config);
                }

                pageData = VVDataLoader.loadVVPageData(vvPagePath);
                if (pageData != null) {
                    // 拉取meta data
                    metaData = null;
                    String metaLoadAction = pageData.getMetaData_loadAction();
                    // Without a meta load action, preprocessing runs with null meta data and its
                    // result is ignored, so the page still shows when an action fails.
                    if (TextUtils.isEmpty(metaLoadAction)) {
                        preprocessPageData(metaData, pageData);
                        return true;
                    }
                    // extraData, which may be null, is passed as the request parameters for the
                    // meta data.
                    metaData = LoadDataHelper.loadMetaData(metaLoadAction, extraData);
                    if (metaData != null) {
                        return preprocessPageData(metaData, pageData);
                    }
                }
                return false;
            }
        }, new AsyncCallback<Boolean>() {
            @Override
            public void onStart(String s) {

            }

            @Override
            public void onSuccess(Boolean aBoolean) {
                // Callbacks can arrive after the activity finishes; returning early keeps them
                // away from its views.
                if (isFinishing())return;
                // A false or null result shows the error layout, whose refresh listener calls
                // initData again.
                if (!Boolean.TRUE.equals(aBoolean)) {
                    showErrorView();
                    onLoadFinished(false);
                    return;
                }
                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.VISIBLE);
                networkErrorLayout.setVisibility(View.GONE);
                setEngineData(config, pageData);
                onLoadFinished(true);
            }

            @Override
            public void onFailed(Throwable e) {
                // For every exception type the result is the same: the trace is printed, the error
                // layout is shown and onLoadFinished(false) is called.
                if (isFinishing())return;
                if (e instanceof NetErrorResourceNotFoundException
                        || e instanceof NetErrorTimeoutException) {

                } else if (e instanceof VVPageDataLoadException) {

                } else if (e instanceof VVViewDataLoadException) {

                } else {

                }
                e.printStackTrace();

                loadingLayout.setVisibility(View.GONE);
                recyclerView.setVisibility(View.GONE);
                networkErrorLayout.setVisibility(View.VISIBLE);

                onLoadFinished(false);
            }
        });
    }

    /**
     * Runs the page's preprocess actions in list order against the loaded page data. An empty list
     * returns true. Otherwise it returns false if any action returned false or threw; a throwing
     * action is logged and the loop goes on.
     */
    protected boolean preprocessPageData(JSONObject metaData, VVPageData pageData) {

        List<VVPageData.PageAction> actionDatas = pageData.getPage_data_preprocess_actions();

        if (actionDatas.isEmpty()) {
            return true;
        }

        boolean success = true;
        for (VVPageData.PageAction pageAction : actionDatas) {

            JSONObject actionData = pageAction.actionData;
            try {
                // The non-short-circuit &= runs every action even after one returns false, for
                // example results true, false, true give false; each action receives the same
                // metaData and pageData objects in list order.
                success &= LoadDataHelper.doPreprocessPageData(pageAction.action, metaData, pageData, actionData);
            } catch (Exception e) {
                e.printStackTrace();
                success = false;
            }
        }
        return success;
    }


    /**
     * Runs on the main thread from the load callback. Under the lock it destroys any previous
     * engine and creates a new one; firstEngine records whether this is the first engine so that
     * the scroll listener is added only once per activity.
     */
    private void setEngineData(final VVConfig config, final VVPageData pageData) {
        final boolean firstEngine;
        synchronized (this) {
            firstEngine = engine == null;
            if (!firstEngine) {
                engine.destroy();
            }
            engine = VVBaseUI.InitBuiltInVirtualView(this, config);
        }
        // The VafContext service of the new engine receives both the image loader and the click
        // event processor below.
        final VafContext vafContext = engine.getService(VafContext.class);

        // bindImage loads images straight into ImageBase views, while getBitmap reports a bitmap
        // or a failure through a listener.
        vafContext.setImageLoaderAdapter(new ImageLoader.IImageLoaderAdapter() {
            @Override
            public void bindImage(String url, final ImageBase imageBase, int w, int h) {

                if (VVPageActivity.this.isFinishing()) {
                    return;
                }
                // An empty URL gets the default drawable at once, with no request.
                if (TextUtils.isEmpty(url)) {
                    imageBase.setImageDrawable(VVGlideHelper.defaultDrawable(), true);
                    return;
                }
                if (url == null) url = "";

                // The request options and the load model are both derived from the URL; the model
                // can be a String or an Integer resource, and any other result starts no request.
                RequestOptions requestOptions = VVGlideHelper.glideData(url);
                final Object oriUrl = VVGlideHelper.oriURL(url);

                // Recycled views can be rebound before a load finishes, so the tag records the
                // model last requested: if a view is bound to A and then B, A's late result finds
                // tag B and is dropped.
                imageBase.setTag("img_url", oriUrl);

                GlideRequest<Bitmap> task = null;

                if (oriUrl != null) {
                    if (oriUrl instanceof String) {
                        task = GlideApp.with(VVPageActivity.this)
                                .applyDefaultRequestOptions(requestOptions)
                                .asBitmap()
                                .load((String) oriUrl)
                                .addListener(new RequestListener<Bitmap>() {
                                    // Keeps the view in a field because the callback's Target
                                    // parameter has the same name.
                                    ImageBase target = imageBase;

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e,
                                                                Object model,
                                                                Target<Bitmap> target,
                                                                boolean isFirstResource) {
                                        if (VVPageActivity.this.isFinishing()) {
                                            return false;
                                        }

                                        e.printStackTrace();
                                        Object current = this.target.getTag("img_url");
                                        if (current != null && current.equals(oriUrl)) {
                                            imageBase.setImageDrawable(VVGlideHelper.defaultDrawable(), true);
                                        }

                                        // Returning false leaves Glide to run its own failure
                                        // handling after the default drawable is set.
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource,
                                                                   Object model,
                                                                   Target<Bitmap> target,
                                                                   DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        if (VVPageActivity.this.isFinishing()) {
                                            return false;
                                        }

                                        // A null or recycled bitmap is not applied; returning
                                        // false leaves it to Glide.
                                        if (resource == null || resource.isRecycled()) {
                                            return false;
                                        } else {
                                            Object current = this.target.getTag("img_url");
                                            if (current != null && current.equals(oriUrl)) {
                                                this.target.setBitmap(resource);
                                            }
                                            // Returning true tells Glide the result was consumed,
                                            // whether or not the tag still matched.
                                            return true;
                                        }
                                    }
                                });
                    } else if (oriUrl instanceof Integer) {
                        // The resource-id branch compares tags the same way but does not check
                        // isFinishing.
                        task = GlideApp.with(VVPageActivity.this)
                                .applyDefaultRequestOptions(requestOptions)
                                .asBitmap()
                                .load((Integer) oriUrl)
                                .addListener(new RequestListener<Bitmap>() {
                                    ImageBase target = imageBase;

                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e,
                                                                Object model,
                                                                Target<Bitmap> target,
                                                                boolean isFirstResource) {
                                        e.printStackTrace();

                                        Object current = this.target.getTag("img_url");
                                        if (current != null && current.equals(oriUrl)) {
                                            imageBase.setImageDrawable(VVGlideHelper.defaultDrawable(), true);
                                        }
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource,
                                                                   Object model,
                                                                   Target<Bitmap> glideTarget,
                                                                   DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        Object current = this.target.getTag("img_url");
                                        if (current != null && current.equals(oriUrl)) {
                                            this.target.setBitmap(resource);
                                        }
                                        return true;
                                    }
                                });
                    }
                }

                // submit() without a size asks Glide for the original size, so the w and h
                // arguments are not used here.
                if (task != null) {
                    task.submit();
                }
            }

            @Override
            public void getBitmap(String url, int w, int h, final ImageLoader.Listener listener) {

                if (VVPageActivity.this.isFinishing()) {
                    return;
                }
                // A null URL becomes empty so that the next check reports it to the listener as a
                // failure.
                if (url == null) url = "";

                if (TextUtils.isEmpty(url)) {
                    listener.onImageLoadFailed();
                    return;
                }

                RequestOptions requestOptions = VVGlideHelper.glideData(url);
                final Object oriUrl = VVGlideHelper.oriURL(url);
                // Only String and Integer models start a request; for any other result the
                // listener receives no callback.
                if (oriUrl != null) {
                    if (oriUrl instanceof String) {

                        // submit(w, h) asks Glide for a bitmap at the size the caller requested.
                        GlideApp.with(VVPageActivity.this)
                                .applyDefaultRequestOptions(requestOptions)
                                .asBitmap()
                                .load((String) oriUrl)
                                .addListener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e,
                                                                Object model,
                                                                Target<Bitmap> target,
                                                                boolean isFirstResource) {
                                        if (VVPageActivity.this.isFinishing()) {
                                            return false;
                                        }

                                        listener.onImageLoadFailed();
                                        return true;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource,
                                                                   Object model,
                                                                   Target<Bitmap> target,
                                                                   DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        if (VVPageActivity.this.isFinishing()) {
                                            return false;
                                        }

                                        listener.onImageLoadSuccess(resource);
                                        return true;
                                    }
                                }).submit(w, h);
                    } else if (oriUrl instanceof Integer) {
                        GlideApp.with(VVPageActivity.this)
                                .applyDefaultRequestOptions(requestOptions)
                                .asBitmap()
                                .load((Integer) oriUrl)
                                .addListener(new RequestListener<Bitmap>() {
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e,
                                                                Object model,
                                                                Target<Bitmap> target,
                                                                boolean isFirstResource) {

                                        if (VVPageActivity.this.isFinishing()) {
                                            return false;
                                        }

                                        listener.onImageLoadFailed();
                                        return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap resource,
                                                                   Object model,
                                                                   Target<Bitmap> target,
                                                                   DataSource dataSource,
                                                                   boolean isFirstResource) {
                                        if (VVPageActivity.this.isFinishing()) {
                                            return false;
                                        }
                                        listener.onImageLoadSuccess(resource);
                                        return true;
                                    }
                                }).submit(w, h);
                    }
                }
            }
        });

        Utils.setUedScreenWidth(720);
        // One CardLoadSupport holds the loaders set below and is registered with the engine before
        // the data is set.
        CardLoadSupport cardLoadSupport = new CardLoadSupport();

        // Cards with a load action fetch their whole content once, using card.load and
        // card.loadParams.
        if (pageData.isHasLoadAction()) {
            // The loading layout stays up until the first card returns non-null data, which
            // switches to content.
            showLoadingLayout();
            cardLoadSupport.replaceLoader(new AsyncLoader() {
                @Override
                public void loadData(final Card card, @NonNull final LoadedCallback callback) {
                    XApp.getInstance().getExecutor().async(new Callable<Object>() {
                                @Override
                                public Object call() throws Exception {
                                    // A JSONArray result adds several cells to the card, a
                                    // JSONObject is parsed as one component, and any other
                                    // non-null type only switches to the content view.
                                    return LoadDataHelper.loadData(card.load, card.loadParams);
                                }
                            },
                            new AsyncCallback<Object>() {
                                @Override
                                public void onStart(String s) {

                                }

                                @Override
                                public void onSuccess(Object dataObject) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (dataObject != null) {
                                        showContentView();
                                        if (dataObject instanceof JSONArray) {
                                            JSONArray items = (JSONArray) dataObject;
                                            // Uses the engine field, which at this point is the
                                            // current engine, to turn the JSON into cells.
                                            final List<BaseCell> cells = engine.parseComponent(items);
                                            card.addCells(cells);
                                            callback.finish();
                                            card.notifyDataChange();
                                        } else if (dataObject instanceof JSONObject) {
                                            JSONObject item = (JSONObject) dataObject;
                                            engine.parseSingleComponent(card, item);
                                            callback.finish();
                                            card.notifyDataChange();
                                        }

                                    } else {
                                        // A null result marks the card as failed and shows the
                                        // page-level error layout.
                                        callback.fail(true);
                                        showErrorView();
                                    }
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    e.printStackTrace();

                                    if (isFinishing()) {
                                        return;
                                    }

                                    // Any exception, whatever its type, shows the error layout
                                    // before the card is marked failed.
                                    showErrorView();

                                    if (e instanceof NetErrorResourceNotFoundException
                                            || e instanceof NetErrorTimeoutException) {

                                    } else if (e instanceof VVDataLoadUnSupportedException) {

                                    } else {

                                    }

                                    callback.fail(true);
                                }
                            }
                    );
                }
            });


        }

        if (pageData.isHasPageLoadAction()) {
            // Paged cards load one page per call; the paging cursor is kept in card.extras between
            // calls.
            cardLoadSupport.replaceLoader(new AsyncPageLoader() {
                @Override
                public void loadData(final int page, @NonNull final Card card, @NonNull final LoadedCallback callback) {
                    if (page == 0) {
                        //只在第一页的时候，显示LoadView
                        showLoadingLayout();
                    }

                    XApp.getInstance().getExecutor().async(new Callable<JSONArray>() {
                                @Override
                                public JSONArray call() throws Exception {

                                    // readData is scratch space: the current cursor is copied in,
                                    // and loadPageData writes the result and the next cursor into
                                    // it and returns whether more pages exist.
                                    JSONObject readData = new JSONObject();
                                    Object pageIndexData = LoadDataHelper.getPageIndexData(card.extras);
                                    if (pageIndexData != null) {
                                        LoadDataHelper.setPageIndexData(readData, pageIndexData);
                                    }

                                    boolean hasMoreData = LoadDataHelper.loadPageData(
                                            card.load,
                                            page,
                                            pageIndexData,
                                            card.extras.optJSONObject("loadParams"),
                                            readData);

                                    // Set on the executor thread and read in onSuccess to tell the
                                    // engine whether to request another page.
                                    card.hasMore = hasMoreData;
                                    Object nextPageIndexData = LoadDataHelper.getPageIndexData(readData);
                                    // Stores the next cursor back into card.extras so that the
                                    // next call continues from it.
                                    LoadDataHelper.setPageIndexData(card.extras, nextPageIndexData);
                                    // The cast requires a JSONArray result; any other type throws
                                    // ClassCastException, which reaches onFailed.
                                    return (JSONArray) LoadDataHelper.getResultData(readData);
                                }
                            },
                            new AsyncCallback<JSONArray>() {
                                @Override
                                public void onStart(String s) {

                                }

                                @Override
                                public void onSuccess(JSONArray jsonArray) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (jsonArray != null) {
                                        showContentView();
                                        // Cells go to the callback with the hasMore flag; auto
                                        // load more then asks for the next page while more pages
                                        // exist.
                                        final List<BaseCell> cells = engine.parseComponent(jsonArray);
                                        callback.finish(cells, card.hasMore);
                                    } else {
                                        showErrorView();
                                        callback.fail(true);
                                    }
                                }

                                @Override
                                public void onFailed(Throwable e) {
                                    if (isFinishing()) {
                                        return;
                                    }
                                    if (e instanceof NetErrorResourceNotFoundException
                                            || e instanceof NetErrorTimeoutException) {

                                    } else if (e instanceof VVDataLoadUnSupportedException) {

                                    } else {

                                    }


                                    e.printStackTrace();
                                    showErrorView();
                                    callback.fail(true);
                                }
                            }
                    );

                }
            });

        }


        // Registered before setData at the end of this method, which supplies the cards these
        // loaders serve.
        engine.addCardLoadSupport(cardLoadSupport);
        //点击事件
        engine.addSimpleClickSupport(new UIClickSupport());

        // Read now and applied later as the top offset of the layout manager.
        int navBarHeight = StatusBarCompat.getNavBarHeight(this);
        // A zero offset is set first and then replaced by the nav bar top offset further down.
        engine.getLayoutManager().setFixOffset(0, 0, 0, 0);
        // Lets the engine call the page loader for later pages as the list scrolls.
        engine.enableAutoLoadMore(true);
        // UIErrorSupport is registered both as the engine's error service and as the adapter's
        // error support.
        engine.register(InternalErrorSupport.class, new UIErrorSupport());
        engine.bindView(recyclerView);
        engine.getGroupBasicAdapter().setErrorSupport(new UIErrorSupport());
        // Added only for the first engine; since the listener reads the engine field, after a
        // retry it forwards scrolls to the new engine.
        if (firstEngine) {
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    engine.onScrolled();
                }
            });
        }

        // 事件类型 0: 点击
        vafContext.getEventManager().register(0,
                new IEventProcessor() {
                    // Click events of type 0 are routed by PageRouter with the current engine, and
                    // its return value reports whether the event was handled.
                    @Override
                    public boolean process(EventData eventData) {
                        return PageRouter.routePage(engine, eventData);
                    }
                });

        // 内容顶部留出导航栏高度
        engine.getLayoutManager().setFixOffset(0, navBarHeight, 0, 0);

        // Set last, after the loaders, click support, error support and offsets are in place.
        engine.setData(pageData.getData());

        // Scroll support is registered against the same recycler view after the data is set.
        engine.register(SampleScrollSupport.class, new SampleScrollSupport(recyclerView));
    }

    /**
     * Each helper leaves exactly one of the three views visible and returns early when its view
     * already shows, which keeps repeated card callbacks cheap.
     */
    private void showLoadingLayout() {
        if (loadingLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        loadingLayout.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.GONE);

    }

    private void showContentView() {
        if (recyclerView.getVisibility() == View.VISIBLE) {
            return;
        }
        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.VISIBLE);
        networkErrorLayout.setVisibility(View.GONE);
    }

    /**
     * Used by both the page load and card loads, so one failing card hides the whole list behind
     * the error layout.
     */
    private void showErrorView() {
        if (networkErrorLayout.getVisibility() == View.VISIBLE) {
            return;
        }

        loadingLayout.setVisibility(View.GONE);
        recyclerView.setVisibility(View.GONE);
        networkErrorLayout.setVisibility(View.VISIBLE);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Takes the same lock as setEngineData, so the engine cannot be replaced while it is being
        // destroyed; afterwards the field stays null.
        synchronized (this) {
            if (null != engine) {
                engine.destroy();
            }
            engine = null;
        }

    }

    /**
     * Hook for subclasses: called with true after the engine is set up, and with false when the
     * initial load returns false or throws.
     */
    protected void onLoadFinished(boolean success) {

    }
}
