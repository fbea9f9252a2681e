/*
 * Shows a ranking tab: a cached rank configuration is loaded through an Rx chain, and each of its
 * channels becomes a page in a ViewPager, with a title strip above it when there are two or more
 * channels. onCreateView inflates and binds the layout, pads the title bar for a translucent
 * status bar, then calls initView, which starts initData and picks a search hint. While the config
 * loads, a loading layout shows; a failed or empty load shows the network error layout instead.
 * rankConfig is shared by the pager adapter and the indicator adapter, so both are built only
 * after it is set in onNext.
 */
package com.milevia.store;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.app.base.LazyFragment;
import com.app.base.PApp;
import com.app.base.qmui.QMUIStatusBarHelper;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.ListUtil;
import com.app.base.utils.UIUtils;
import com.aws.dao.xdata.RankConfigDao;
import com.aws.dao.xdata.SearchConfigDao;
import com.google.android.material.tabs.TabLayout;
import com.library.indicator.MagicIndicator;
import com.library.indicator.ViewPagerHelper;
import com.library.indicator.buildins.commonnavigator.CommonNavigator;
import com.library.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.library.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.library.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.library.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.library.indicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.milevia.reader.R;
import com.milevia.reader.widget.InsideLoadLayout;
import com.milevia.reader.widget.NetworkErrorLayout;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

import io.reactivex.disposables.Disposable;

public class Tab1RankFragment extends LazyFragment implements TabLayout.OnTabSelectedListener {
    @BindView(R.id.MainTitleBar)
    MainTitleBarWithSearchBox mMainTitleBar;

    @BindView(R.id.ll_neterror)
    NetworkErrorLayout networkErrorLayout;

    @BindView(R.id.ll_loading)
    InsideLoadLayout loadingLayout;

    @BindView(R.id.MagicIndicator)
    MagicIndicator mMagicIndicator;

    @BindView(R.id.viewpager)
    public ViewPager viewPager;

    /**
     * Null until initData's onNext assigns it; the adapters and initIndicator read it without a
     * null check, so they must only be created after that.
     */
    RankConfigDao rankConfig;

    private SimpleFragmentPagerAdapter pagerAdapter;


    /**
     * Adds the status bar height to both the title bar's height and its top padding, so its
     * content sits below the status bar; e.g. height 150px and status bar 60px give height 210px
     * and 60px more top padding. It adds to the current values, so it runs once per freshly
     * inflated view.
     */
    private void fitsImmersion() {
        if (QMUIStatusBarHelper.supportTranslucent()) {
            int stateH = QMUIStatusBarHelper.getStatusbarHeight(PApp.getApp());
            ViewGroup.LayoutParams param = mMainTitleBar.getLayoutParams();
            param.height = param.height + stateH;
            mMainTitleBar.setLayoutParams(param);
            mMainTitleBar.setPadding(mMainTitleBar.getPaddingLeft(),
                    mMainTitleBar.getPaddingTop() + stateH,
                    mMainTitleBar.getPaddingRight(),
                    mMainTitleBar.getPaddingBottom());
        }
    }


     private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        // True for four or fewer channels and false for five or more, so a long channel list is
        // laid out differently from a short one.
        commonNavigator.setAdjustMode(rankConfig.getChannels().size()<=4);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return rankConfig.getChannels().size();
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(getResources().getColor(R.color.white));
                // The 4dp line with a 2dp radius (half its height) gets fully rounded ends.
                indicator.setLineWidth(UIUtils.dp2px(16));
                indicator.setLineHeight(UIUtils.dp2px(4));
                indicator.setRoundRadius(UIUtils.dp2px(2));
                indicator.setYOffset(UIUtils.dp2px(4));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, int index) {
                ColorTransitionPagerTitleView titleV = new ColorTransitionPagerTitleView(context);
                titleV.setPadding(UIUtils.dp2px(13.5f),0, UIUtils.dp2px(13.5f),0);
                //点中title颜色
                titleV.setSelectedColor(getResources().getColor(R.color.white));
                //未点中title颜色
                titleV.setNormalColor(getResources().getColor(R.color.white));
                // The web font is optional; when it is null the title keeps its default typeface.
                Typeface webFont = XApp.getInstance().getWebFont();
                if(webFont!=null){
                    titleV.setTypeface(webFont);
                }
                titleV.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                XMViewUtil.setText(titleV,rankConfig.getChannels().get(index).title);
                // index is the captured title position, so a tap jumps straight to that page with
                // no scroll animation.
                titleV.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        viewPager.setCurrentItem(index,false);
                    }
                });
                return titleV;
            }
        });

        mMagicIndicator.setNavigator(commonNavigator);
        // Ties the indicator to the pager so the strip follows page scrolls and selection.
        ViewPagerHelper.bind(mMagicIndicator, viewPager);
    }


    @Override
    public void initData() {
        // The emitter loads the cached rank config; a null or empty result throws, which reaches
        // onError and shows the error view.
        RxUtil.<RankConfigDao>IO2Main(emitter -> {
            RankConfigDao doc = XApp.getInstance().loadCacheRankConfV2();
            if (doc != null && !doc.isEmpty()) {
                emitter.onNext(doc);
            } else {
                throw new Exception();
            }
        }).subscribe(new EmptyObserver<RankConfigDao>() {
            @Override
            public void onError(Throwable e) {
                setErrorViewEnable(true);
                setLoadViewEnable(false);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registers the subscription with addDisposable, then shows the loading view as
                // the load starts.
                addDisposable(d);
                setLoadViewEnable(true);
                setErrorViewEnable(false);
            }

            @Override
            public void onNext(RankConfigDao doc) {
                setLoadViewEnable(false);
                setErrorViewEnable(false);
                rankConfig = doc;
                // A new adapter is built on each success, using the child fragment manager because
                // the pages are fragments nested in this one.
                pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager());
                // Keeps one page on each side of the current page alive.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setAdapter(pagerAdapter);
                // The indicator is built only for two or more channels; with one channel the strip
                // is hidden.
                if(doc.channels.size()>1){
                    mMagicIndicator.setVisibility(View.VISIBLE);
                    initIndicator();
                }else{
                    mMagicIndicator.setVisibility(View.GONE);
                }
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }


    @Override
    public void initView() {
        // initData only starts the load; the search hint below is set without waiting for it.
        initData();

        SearchConfigDao searchConfig = XApp.getInstance().getSearchConfig();
        if (searchConfig != null && searchConfig.getHomeSearchTags() != null && !searchConfig.getHomeSearchTags().isEmpty()) {
            // After ListUtil.randList runs on the tag list, its first entry becomes the hint; the
            // same is repeated each time the tab is shown.
            ListUtil.randList(searchConfig.getHomeSearchTags());
            mMainTitleBar.setSearchHint(searchConfig.getHomeSearchTags().get(0));
        }
    }


    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.tab1_rank_act, null);
        ButterKnife.bind(this, view);
        fitsImmersion();
        initView();
        return view;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clears the error layout's refresh listener when the fragment is destroyed.
        networkErrorLayout.setRefreshListener(null);
    }

    @Override
    public void onFragmentShow() {
        super.onFragmentShow();
        // The status bar color is set again every time this tab becomes visible.
        QMUIStatusBarHelper.translucent(getActivity(), getResources().getColor(R.color.colorPrimaryDark));
        if (mMainTitleBar != null) {
            SearchConfigDao searchConfig = XApp.getInstance().getSearchConfig();
            if (searchConfig != null && searchConfig.getHomeSearchTags() != null && !searchConfig.getHomeSearchTags().isEmpty()) {
                ListUtil.randList(searchConfig.getHomeSearchTags());
                mMainTitleBar.setSearchHint(searchConfig.getHomeSearchTags().get(0));
            }
        }
    }

    /**
     * Maps the tab's position straight to the pager page of the same index; the other two tab
     * callbacks do nothing.
     */
    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {

    }



    /**
     * GONE rather than INVISIBLE, so a hidden layout takes no space.
     */
    public void setErrorViewEnable(boolean enable) {
        networkErrorLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }

    public void setLoadViewEnable(boolean enable) {
        loadingLayout.setVisibility(enable ? View.VISIBLE : View.GONE);
    }


    /**
     * Each position gets a RankContentFragment for the channel at that index; getCount and
     * getPageTitle read rankConfig.channels while getItem reads getChannels().
     */
    public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public SimpleFragmentPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            return rankConfig.channels.size();
        }

        @Override
        public Fragment getItem(int position) {
            return RankContentFragment.Instance(rankConfig.getChannels().get(position));
        }


        @Override
        public CharSequence getPageTitle(int position) {
            return rankConfig.channels.get(position).title;
        }
    }

}
