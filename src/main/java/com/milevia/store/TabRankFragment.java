/*
 * Loads the rank configuration in the background and then builds a ViewPager with one
 * RankContentFragment page per configured channel. initView shows the loading view and calls
 * initData, and reload calls initData again after an error. The subscriber's callbacks switch
 * between the loading, error and content states. The config is kept in rankConfig, which the inner
 * pager adapter reads for its page count, page fragments and titles, so rankConfig must be set
 * before the adapter is attached. Tabs are shown only when there is more than one channel.
 */
package com.milevia.store;

import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.app.base.BaseFragment;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.aws.dao.doc.RankChannelDoc;
import com.aws.dao.xdata.RankConfigDao;
import com.aws.ddb.DDBUtil;
import com.google.android.material.tabs.TabLayout;
import com.milevia.reader.R;
import com.milevia.ui.XApp;

import io.reactivex.disposables.Disposable;

public class TabRankFragment extends BaseFragment implements TabLayout.OnTabSelectedListener {
    @BindView(R.id.viewpager)
    public ViewPager viewPager;
    @BindView(R.id.sliding_tabs)
    public TabLayout tabLayout;
    RankConfigDao rankConfig;
    private SimpleFragmentPagerAdapter pagerAdapter;

    @Override
    public int getViewResId() {
        return R.layout.tab1_tj_act;
    }

    @Override
    public void initData() {
        RxUtil.<RankConfigDao>IO2Main(emitter -> {
            // The category config is loaded before the rank config, in the same background block.
            XApp.getInstance().loadCacheCateConf();
            RankConfigDao config = DDBUtil.loadRankConfig();
            // A null or empty config is thrown as an exception instead of being emitted, so onNext
            // only ever receives a non-empty config.
            if (config != null && !config.isEmpty()) {
                emitter.onNext(config);
            } else {
                throw new Exception();
            }
        }).subscribe(new EmptyObserver<RankConfigDao>() {
            @Override
            public void onError(Throwable e) {
                setLoadViewEnable(false, false);
                setErrorViewEnable(true, false);
            }

            @Override
            public void onSubscribe(Disposable d) {
                // Registering the disposable with the base fragment ties the subscription to the
                // fragment's disposables.
                addDisposable(d);
                setLoadViewEnable(true, false);
                setErrorViewEnable(false, false);
            }

            @Override
            public void onNext(RankConfigDao config) {
                setLoadViewEnable(false, false);
                setErrorViewEnable(false, false);
                // This assignment must come before the adapter is created and attached, because
                // getCount reads rankConfig.channels as soon as the ViewPager asks for pages.
                rankConfig = config;
                pagerAdapter = new SimpleFragmentPagerAdapter(getChildFragmentManager());
                // With a limit of 1, the ViewPager keeps one neighbouring page on each side of the
                // current one alive.
                viewPager.setOffscreenPageLimit(1);
                viewPager.setAdapter(pagerAdapter);
                // With a single channel the tab strip is hidden and the lone page fills the pager.
                // With two or more channels, setupWithViewPager builds the tabs from getPageTitle.
                if (config.channels.size() > 1) {
                    tabLayout.setVisibility(View.VISIBLE);
                    tabLayout.setOnTabSelectedListener(TabRankFragment.this);
                    tabLayout.setupWithViewPager(viewPager);
                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                } else {
                    tabLayout.setVisibility(View.GONE);
                }
                if (pagerAdapter != null) {
                    pagerAdapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public void initView() {
        setLoadViewEnable(true, false);
        setTitleBarEnable(false);
        initData();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        // This keeps the pager in step when a tab is tapped.
        viewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

    @Override
    public void reload() {
        initData();
    }

    /**
     * Maps each position to the channel at the same index in rankConfig, and uses that channel's
     * title for the tab text.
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
