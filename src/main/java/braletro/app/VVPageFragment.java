/*
 * Shows a page described by server data, using the Tangram engine. initData reads a VV_PagePath
 * from the arguments and runs a background load. That load gets the VVConfig from the app or its
 * cache, then the VVPageData for the path, then optional metadata that runPreprocessActions
 * applies to the page data. The result decides which of the loading, list and error views is
 * shown. On success, setEngineData builds a TangramEngine, adds extra virtual-view templates, a
 * Glide image adapter, card and paged loaders, and click, error and event handlers, then binds it
 * to the RecyclerView and feeds it the page JSON. onDestroy destroys and clears the engine under
 * the fragment's lock.
 */
package braletro.app;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;

import butterknife.BindView;
import butterknife.ButterKnife;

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
import com.ss.base.mvp.LazyFragment;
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

import braletro.app.data.S3_VVView;
import braletro.app.data.VVDataLoader;
import braletro.app.data.VVPageData;
import braletro.app.data.VV_PagePath;
import braletro.dataloader.LoadDataHelper;
import braletro.evt.SampleScrollSupport;
import braletro.evt.UIClickSupport;
import braletro.evt.UIErrorSupport;
import braletro.exception.DataLoadParamsInValildedException;
import braletro.exception.VVDataLoadUnSupportedException;
import braletro.exception.VVPageDataLoadException;
import braletro.exception.VVViewDataLoadException;
import braletro.glide.VVGlideHelper;
import braletro.page.PageRouter;
import braletro.ui.VVBaseUI;

import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import lib.common.activity.StatusBarCompat;
import lib.common.exception.NetErrorResourceNotFoundException;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.widget.LoadingLayout;
import lib.common.widget.NetworkErrorLayout;

import org.json.JSONArray;
import org.json.JSONObject;

public class VVPageFragment extends LazyFragment {
	
	/**
	 * Written by the background task in initData and read by setEngineData once that task reports
	 * success.
	 */
	VVPageData pageData;
	/**
	 * Comes from the app or its cache and may stay null, in which case setEngineData registers no
	 * extra templates.
	 */
	VVConfig config;
	/**
	 * loadParams is not assigned in this class, so it reaches loadMetaData as it stands. metaData
	 * holds the result of the page's metadata load action for the current attempt.
	 */
	protected JSONObject loadParams,metaData = null;



	/**
	 * The three views below are filled by ButterKnife in onCreateView, and initData shows exactly
	 * one of them at a time.
	 */
	@BindView(R.id.content_recyler_view)
	RecyclerView recyclerView;
	@BindView(R.id.neterror_view)
	NetworkErrorLayout networkErrorLayout;
	@BindView(R.id.loading_view)
	LoadingLayout loadingLayout;
	/**
	 * Created on each successful load and torn down in onDestroy, both under the fragment's
	 * monitor. Card loaders test it for null to drop results that arrive after destruction.
	 */
	TangramEngine engine = null;


	/**
	 * Read again from the "path_id" argument on every initData call, including retries.
	 */
	private VV_PagePath vvPagePath;



	/**
	 * Each factory wraps a fixed path id in a VV_PagePath stored under "path_id", the key initData
	 * reads. The factories differ only in the id string.
	 */
	public static VVPageFragment instanceForHome() {
		VVPageFragment sampleFragment = new VVPageFragment();
		Bundle bundle = new Bundle();
		VV_PagePath vv_pagePath = new VV_PagePath();
		vv_pagePath.setPathId("page_city_fragment_1");
		bundle.putSerializable("path_id", vv_pagePath);
		sampleFragment.setArguments(bundle);
		return sampleFragment;
	}


	public static VVPageFragment instanceDiscoverList() {
		VVPageFragment sampleFragment = new VVPageFragment();
		Bundle bundle = new Bundle();
		VV_PagePath vv_pagePath = new VV_PagePath();
		vv_pagePath.setPathId("page_city_fragment_4");
		bundle.putSerializable("path_id", vv_pagePath);
		sampleFragment.setArguments(bundle);
		return sampleFragment;
	}

	public static VVPageFragment instanceForRankTop() {
		VVPageFragment sampleFragment = new VVPageFragment();
		Bundle bundle = new Bundle();
		VV_PagePath vv_pagePath = new VV_PagePath();
		vv_pagePath.setPathId("page_city_fragment_2");
		bundle.putSerializable("path_id", vv_pagePath);
		sampleFragment.setArguments(bundle);
		return sampleFragment;
	}
	public static VVPageFragment instanceForCate() {
		VVPageFragment sampleFragment = new VVPageFragment();
		Bundle bundle = new Bundle();
		VV_PagePath vv_pagePath = new VV_PagePath();
		vv_pagePath.setPathId("page_city_fragment_3");
		bundle.putSerializable("path_id", vv_pagePath);
		sampleFragment.setArguments(bundle);
		return sampleFragment;
	}

	/**
	 * Inflates with the application context and no parent. Views are bound before initView so the
	 * error layout exists when its listener is attached.
	 */
	@Nullable
	@Override
	public View onCreateView() {
		View   view = LayoutInflater.from(XApp.getInstance()).inflate(R.layout.ss_vv_page_fragment, null);
		ButterKnife.bind(this, view);

		initView();

		return view;
	}


	@Override
	public void initView() {
		// A retry from the error view reruns the whole load, re-reading the config, page data and
		// metadata.
		networkErrorLayout.setRefreshListener(new NetworkErrorLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				initData();
			}
		});
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
	}


	@Override
	public void onDetach() {
		super.onDetach();
	}




	/**
	 * Expects arguments to be set, as every factory does. With no path object it goes straight to
	 * the error view; otherwise it shows the loading view and starts the background load.
	 */
	@Override
	public void initData() {
		vvPagePath =  (VV_PagePath) getArguments().getSerializable("path_id");
		if(vvPagePath==null){
			loadingLayout.setVisibility(View.GONE);
			recyclerView.setVisibility(View.GONE);
			networkErrorLayout.setVisibility(View.VISIBLE);
			return;
		}

		loadingLayout.setVisibility(View.VISIBLE);
		recyclerView.setVisibility(View.GONE);
		networkErrorLayout.setVisibility(View.GONE);

		// Returns true only when page data loads and either the page has no metadata load action,
		// or the metadata loads and every preprocess action succeeds. For example, a page with a
		// load action whose metadata comes back null yields false and ends in the error view.
		XApp.getInstance().getExecutor().async(new Callable<Boolean>() {

			@Override
			public Boolean call() throws Exception {
				config = XApp.getInstance().getVvConfig();
				if (config == null) {
					// Falls back to the cached config and publishes it to the app, so later pages
					// can skip the cache read.
					config = VVDataLoader.loadVVConfigFromCache();
					if(config != null)
					{
						XApp.getInstance().setVvConfig(config);
					}
				}
				pageData = VVDataLoader.loadVVPageData(vvPagePath);
				if (pageData!= null) {
					// Cleared first so a retry cannot reuse metadata from an earlier attempt.
					metaData = null;
					String load_action = pageData.getMetaData_loadAction();
					if (TextUtils.isEmpty(load_action)==false) {
						metaData = LoadDataHelper.loadMetaData(load_action, loadParams);
						if(metaData != null){
							if(runPreprocessActions(metaData,pageData)){
								return true;
							}
						}
					}else{
						return true;
					}
				}
				return false;
			}
		}, new AsyncCallback<Boolean>() {
			@Override
			public void onStart(String requestId) {
			}

			@Override
			public void onSuccess(Boolean result) {
				// Skips all view changes when the activity is gone or finishing, so a late result
				// never touches a dead screen; onLoadFinished is then not called.
				if(getActivity()==null || getActivity().isFinishing()){
					return;
				}
				// A null result counts as failure, the same as false.
				if(result == null || !result){
					loadingLayout.setVisibility(View.GONE);
					recyclerView.setVisibility(View.GONE);
					networkErrorLayout.setVisibility(View.VISIBLE);
					onLoadFinished(false);
					return;
				}
				loadingLayout.setVisibility(View.GONE);
				recyclerView.setVisibility(View.VISIBLE);
				networkErrorLayout.setVisibility(View.GONE);
				// The engine is built only once the list is visible; subclasses are told
				// afterwards through onLoadFinished.
				setEngineData(config,pageData);
				onLoadFinished(true);
			}

			@Override
			public void onFailed(Throwable exception) {
				if(getActivity()==null || getActivity().isFinishing()){
					return;
				}
				if(exception instanceof NetErrorResourceNotFoundException || exception instanceof NetErrorTimeoutException || exception instanceof VVPageDataLoadException) {

				}else if (exception instanceof VVViewDataLoadException){

				}
				// Every failure, whatever its type, ends in the error view and
				// onLoadFinished(false).
				exception.printStackTrace();
				loadingLayout.setVisibility(View.GONE);
				recyclerView.setVisibility(View.GONE);
				networkErrorLayout.setVisibility(View.VISIBLE);
				onLoadFinished(false);
			}
		});
	}
	/**
	 * Hook for subclasses, called after the views are switched for each finished attempt; the base
	 * class does nothing.
	 */
	protected void onLoadFinished(boolean isSuccess) {

	}
	//did preprocess page data
	protected boolean runPreprocessActions(JSONObject metaData,VVPageData vvPageData){
		// Applies each preprocess action in list order against the metadata and ANDs their
		// results, so one failure makes the whole run false. An action that throws counts as
		// false, and an empty list yields true. For example, results true, false, true give false.
		boolean ret = true;
		// Assumes the page data returns a list, never null.
		List<VVPageData.PageAction> page_data_preprocess_actions = vvPageData.getPage_data_preprocess_actions();
		if(page_data_preprocess_actions.isEmpty()){
			return ret;
		}
		for (VVPageData.PageAction pageAction:page_data_preprocess_actions) {
			JSONObject action_data = pageAction.actionData;
			try {
				// Uses a non-short-circuit &=, so later actions still run after one has failed.
				ret &= LoadDataHelper.doPreprocessPageData(pageAction.action,metaData,vvPageData,action_data);
			} catch (Exception e) {
				e.printStackTrace();
				ret = false;
			}
		}

		return ret;
	}
	/**
	 * Registers templates, the image adapter, loaders and handlers on the engine before setData,
	 * which parses the page JSON into cards.
	 */
	private void setEngineData(final VVConfig config, final VVPageData pageData) {

		// Locked so the assignment cannot interleave with onDestroy clearing the engine.
		synchronized (VVPageFragment.this){
			engine = VVBaseUI.InitBuiltInVirtualView(getActivity(),config);
		}
		if(config!=null)
		{
			// Each extra view's template bytes are looked up by its path id in the cached map; a
			// missing entry passes null.
			List<S3_VVView> vvViews = config.extralViewsList;
			Map<String,byte[]> datas = config.vvViewCacheData;
			for (S3_VVView vvView:vvViews) {
				engine.registerVirtualViewTemplate(vvView.getPathId(),datas.get(vvView.getPathId()));
			}
		}
		// Sends virtual-view image requests through Glide. VVGlideHelper turns the url string into
		// request options and a load model that is either a String or an Integer.
		engine.getService(VafContext.class).setImageLoaderAdapter(new ImageLoader.IImageLoaderAdapter() {

			@Override
			public void bindImage(String url, final ImageBase imageBase, int width, int height) {
				// Ignores requests once the fragment is detached, since the Glide request is tied
				// to its activity.
				if(isAdded() == false){
					return;
				}
				// A null url becomes an empty string before it reaches the helper.
				if (url == null) {
					url = "";
				}
				// Shows the placeholder first, so a reused view does not keep its previous image
				// while the new one loads.
				imageBase.setImageDrawable(VVGlideHelper.defaultDrawable(), true);
                final RequestOptions requestOptions = VVGlideHelper.glideData(url);
				final Object oriUrl = VVGlideHelper.oriURL(url);

                // Tags the view with the model it now wants, and the listeners compare against
                // this tag. If a view is bound to A and then to B, A's late bitmap finds tag B and
                // is not applied.
                imageBase.setTag("img_url", oriUrl);

				// Stays null when the helper returns neither a String nor an Integer; nothing is
				// then submitted.
				GlideRequest<Bitmap> gRequest = null;
				if (oriUrl != null) {
					if (oriUrl instanceof String) {
						gRequest = GlideApp.with(VVPageFragment.this.getActivity())
								.applyDefaultRequestOptions(requestOptions)
								.asBitmap().load((String) oriUrl).addListener(new RequestListener<Bitmap>() {
                                    ImageBase image = imageBase;
                                    @Override
                                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target, boolean isFirstResource) {
										if(isAdded() == false){
											return false;
										}
                                        Object imgOriUrl = image.getTag("img_url");

                                        if (imgOriUrl != null && imgOriUrl.equals(oriUrl)) {
                                            imageBase.setImageDrawable(VVGlideHelper.defaultDrawable(), true);
                                        }
										// Returning false leaves the failure to Glide's default
										// handling after the placeholder is restored.
										return false;
                                    }

                                    @Override
                                    public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target, DataSource dataSource, boolean isFirstResource) {
										if(isAdded() == false){
											return false;
										}

                                        boolean ret = false;
                                        // A null or recycled bitmap is not applied and returns
                                        // false. A valid one returns true even when the tag no
                                        // longer matches, so Glide does nothing further with it.
                                        if (bitmap != null && !bitmap.isRecycled()) {
                                            Object imgOriUrl = image.getTag("img_url");
                                            if (imgOriUrl != null && imgOriUrl.equals(oriUrl)) {
                                                image.setBitmap(bitmap);
                                            }
                                            ret = true;
                                        }

                                        return ret;
                                    }
                                });
					} else if (oriUrl instanceof Integer) {
						// An Integer model goes to Glide's integer load, which treats it as a
						// resource id.
						gRequest = GlideApp.with(VVPageFragment.this.getActivity())
								.applyDefaultRequestOptions(requestOptions)
								.asBitmap().load((Integer) oriUrl).addListener(new RequestListener<Bitmap>() {
                                    ImageBase image = imageBase;

							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
									boolean isFirstResource) {
								if (e != null) {
									e.printStackTrace();
								}
								Object imgOriUrl = image.getTag("img_url");
								if (imgOriUrl != null && imgOriUrl.equals(oriUrl)) {
									imageBase.setImageDrawable(VVGlideHelper.defaultDrawable(), true);
								}
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap bitmap, Object model, Target<Bitmap> target,
									DataSource dataSource, boolean isFirstResource) {
								Object imgOriUrl = image.getTag("img_url");
								if (imgOriUrl != null && imgOriUrl.equals(oriUrl)) {
									image.setBitmap(bitmap);
								}
								return true;
							}
						});
					}
				}
				if (gRequest != null) {
					// Submits at the requested size only when both sides are positive. For
					// example, width 0 and height 200 falls through to submit() at the original
					// size.
					if (height > 0 && width > 0) {
						gRequest.submit(width, height);
					} else {
						gRequest.submit();
					}
				}

			}

			// Hands the bitmap to the caller's listener instead of a view, so no tag check is
			// needed. It always submits with the given width and height.
			@Override
			public void getBitmap(String url, int width, int height, final ImageLoader.Listener listener) {
				if(isAdded() == false){
					return;
				}
				if (url == null) {
					url = "";
				}
				RequestOptions requestOptions = VVGlideHelper.glideData(url);
				final Object oriUrl = VVGlideHelper.oriURL(url);

				if (oriUrl != null) {
					GlideRequest<Bitmap> gRequest = null;
					if (oriUrl instanceof String) {
						gRequest = GlideApp.with(VVPageFragment.this.getActivity()).applyDefaultRequestOptions(requestOptions)
								.asBitmap().load((String) oriUrl);
						gRequest.addListener(new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
									boolean isFirstResource) {
								if(isAdded() == false){
									return false;
								}
								listener.onImageLoadFailed();
								// Returning true marks the failure as handled here after the
								// listener is told.
								return true;
							}

							@Override
							public boolean onResourceReady(Bitmap result, Object model, Target<Bitmap> target,
									DataSource dataSource, boolean isFirstResource) {
								if(isAdded() == false){
									return false;
								}
								listener.onImageLoadSuccess(result);
								return true;
							}
						}).submit(width, height);
					} else if (oriUrl instanceof Integer) {
						gRequest = GlideApp.with(VVPageFragment.this.getActivity()).applyDefaultRequestOptions(requestOptions)
								.asBitmap().load((Integer) oriUrl);
						gRequest.addListener(new RequestListener<Bitmap>() {
							@Override
							public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Bitmap> target,
									boolean isFirstResource) {
								if(isAdded() == false){
									return false;
								}
								listener.onImageLoadFailed();
								return false;
							}

							@Override
							public boolean onResourceReady(Bitmap result, Object model, Target<Bitmap> target,
									DataSource dataSource, boolean isFirstResource) {
								if(isAdded() == false){
									return false;
								}
								listener.onImageLoadSuccess(result);
								return true;
							}
						}).submit(width, height);
					}
				}
			}
		});



		{


			com.libra.Utils.setUedScreenWidth(720);

			// Loaders are installed only for what the page declares: plain card load actions,
			// paged load actions, or both.
			CardLoadSupport cardLoadSupport = new CardLoadSupport();
			if(pageData.isHasLoadAction()){
				// Runs the card's load with its params on the executor. A JSONArray result is
				// parsed into cells appended to the card, a JSONObject is parsed into the card,
				// and null fails the card.
				cardLoadSupport.replaceLoader(new AsyncLoader() {

					@Override
					public void loadData(final Card card, @NonNull final LoadedCallback callback) {
						XApp.getInstance().getExecutor().async(new Callable<Object>() {

							@Override
							public Object call() throws Exception {
								return LoadDataHelper.loadData(card.load, card.loadParams);
							}
						}, new AsyncCallback<Object>() {
							@Override
							public void onStart(String requestId) {
							}

							@Override
							public void onSuccess(Object result) {
								// A null engine means the fragment was destroyed during the load,
								// so the result is dropped without calling back.
								if (engine == null) {
									return;
								}
								if(result==null){
									callback.fail(true);
								}else{
									if (result instanceof JSONArray) {
										card.addCells(engine.parseComponent((JSONArray) result));
										callback.finish();
										card.notifyDataChange();
									} else if (result instanceof JSONObject) {
										engine.parseSingleComponent(card, (JSONObject) result);
										callback.finish();
										card.notifyDataChange();
									}
								}
							}

							@Override
							public void onFailed(Throwable exception) {
								exception.printStackTrace();
								// Each failure type ends with callback.fail(true).
								if(exception instanceof NetErrorResourceNotFoundException || exception instanceof NetErrorTimeoutException || exception instanceof VVDataLoadUnSupportedException) {
									callback.fail(true);
								}else if (exception instanceof DataLoadParamsInValildedException){
									callback.fail(true);
								} else {
									callback.fail(true);
								}
							}
						});
					}

				});
			}
			if(pageData.isHasPageLoadAction()){
				// Fetches one page for the card. It takes the page index data and loadParams from
				// the card extras, stores hasMore on the card, and returns the JSONArray from
				// loadedResult.
				cardLoadSupport.replaceLoader(new AsyncPageLoader() {
					@Override
					public void loadData(final int page , @NonNull final Card card,
							@NonNull final LoadedCallback callback) {
						XApp.getInstance().getExecutor().async(new Callable<JSONArray>() {

							@Override
							public JSONArray call() throws Exception {
								JSONObject loadedResult = new JSONObject();
								Object page_index_data = LoadDataHelper.getPageIndexData(card.extras);
								boolean hasMore = LoadDataHelper.loadPageData(card.load,page,page_index_data, card.extras.optJSONObject("loadParams"),loadedResult);
								// Set on the worker thread and read in onSuccess, where it tells
								// the engine whether more pages exist.
								card.hasMore = hasMore;
								// Assumes the stored result is a JSONArray or null.
								return (JSONArray) LoadDataHelper.getResultData(loadedResult);
							}
						}, new AsyncCallback<JSONArray>() {
							@Override
							public void onStart(String requestId) {
							}

							@Override
							public void onSuccess(JSONArray result) {
								if (engine == null) {
									return;
								}
								if(result==null){
									callback.fail(true);
								}else{
									List<BaseCell> cells = engine.parseComponent(result);
									// Passes the parsed cells with the stored hasMore flag so the
									// engine knows whether to request the next page.
									callback.finish(cells, card.hasMore);
								}
							}

							@Override
							public void onFailed(Throwable exception) {
								if(exception instanceof NetErrorResourceNotFoundException || exception instanceof NetErrorTimeoutException) {
								}else if (exception instanceof VVDataLoadUnSupportedException){

								}

								exception.printStackTrace();
								callback.fail(true);
							}
						});
					}
				});
			}
			engine.addCardLoadSupport(cardLoadSupport);
			engine.addSimpleClickSupport(new UIClickSupport());

			StatusBarCompat.getNavBarHeight(getContext());
			engine.getLayoutManager().setFixOffset(0, 0, 0, 0);
			// With auto load more on, the onScrolled forwarding below lets the engine trigger the
			// paged loader as the list scrolls.
			engine.enableAutoLoadMore(true);

			// The same error handler type is registered as an engine service and, after binding,
			// set on the adapter.
			engine.register(InternalErrorSupport.class, new UIErrorSupport());
			engine.bindView(recyclerView);
			engine.getGroupBasicAdapter().setErrorSupport(new UIErrorSupport());
			recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
				@Override
				public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
					super.onScrolled(recyclerView, dx, dy);
					engine.onScrolled();

				}
			});
			// Events with id 0 from virtual views go to PageRouter, whose return value reports
			// whether the event was handled.
			engine.getService(VafContext.class).getEventManager().register(0, new IEventProcessor() {
				@Override
				public boolean process(EventData data) {
					return PageRouter.routePage(engine, data);
				}
			});
			engine.getLayoutManager().setFixOffset(0, 0, 0, 0);
			JSONArray data = pageData.getData();
			// Fed last, after every loader and service is registered, so cards parsed from the
			// page JSON can use them.
			engine.setData(data);
			engine.register(SampleScrollSupport.class, new SampleScrollSupport(recyclerView));
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		synchronized (VVPageFragment.this){
			if (engine != null) {
				engine.destroy();
			}
			engine = null;
		}
	}

}
