/*
 * Hosts the reading-history screen as a pager of fragments under a tab strip with a line
 * indicator. onCreate binds the views with ButterKnife, extends the title bar under a translucent
 * status bar, then builds the pages, the indicator and the pager, in that order. indicatorTitles
 * sets the tab count and fragments sets the page count, so the two arrays must keep the same
 * length. The current page index is saved under POSITION and restored after recreation.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.BaseActivity;
import com.app.base.BaseFragment;
import com.app.base.PApp;
import com.app.base.qmui.QMUIStatusBarHelper;
import com.app.base.utils.UIUtils;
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

public class HistoryActivity extends BaseActivity implements TabLayout.OnTabSelectedListener {
    private static final String POSITION = "tab_position";

    public static Intent Instance(Context context) {
        Intent intent = new Intent(context, HistoryActivity.class);
        // With CLEAR_TOP, if an instance already exists in the task, the activities above it are
        // removed rather than a second history screen being stacked on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    private final String[] indicatorTitles = {"阅读记录"};
    private BaseFragment[] fragments = new BaseFragment[1];

    @BindView(R.id.storeTitleBar)
    View mStoreTitleBar;

    @BindView(R.id.MagicIndicator)
    MagicIndicator mMagicIndicator;
    @BindView(R.id.ViewPager)
    ViewPager mViewPager;

    private void initData() {

        // Pages must exist before initViewPager runs, because the adapter's getItem returns the
        // array entry as it is.
        initTitlesAndPages();

        initIndicator();
        initViewPager();

        mViewPager.setCurrentItem(0);
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                return indicatorTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                // MODE_EXACTLY draws the line at the fixed 16dp width set below rather than at the
                // title's width.
                indicator.setMode(LinePagerIndicator.MODE_EXACTLY);
                indicator.setColors(getResources().getColor(R.color.white));
                indicator.setLineWidth(UIUtils.dp2px(16f));
                indicator.setLineHeight(UIUtils.dp2px(4f));
                indicator.setRoundRadius(UIUtils.dp2px(2f));
                indicator.setYOffset(UIUtils.dp2px(4f));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView pagerTitleView = new ColorTransitionPagerTitleView(context);
                pagerTitleView.setPadding(UIUtils.dp2px(13.5f), 0, UIUtils.dp2px(13.5f), 0);
                pagerTitleView.setSelectedColor(getResources().getColor(R.color.white));
                // Selected and normal colours are both white, so only the line indicator marks the
                // active tab.
                pagerTitleView.setNormalColor(getResources().getColor(R.color.white));

                Typeface typeface = XApp.getInstance().getWebFont();
                if (typeface != null) {
                    pagerTitleView.setTypeface(typeface);
                }

                pagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                pagerTitleView.setText(indicatorTitles[index]);
                pagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Passing false switches pages without the scroll animation.
                        mViewPager.setCurrentItem(index, false);
                    }
                });

                return pagerTitleView;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Keeps the indicator in step with the pager's scrolling and page changes.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    private void initTitlesAndPages() {
        fragments[0] = null;
        fragments[0] = new HistoryFragment();
    }

    private void initViewPager() {
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public long getItemId(int position) {
                // The id, and so the fragment tag, follows the page position. A fragment saved
                // under that tag is therefore reused after the activity is recreated.
                return position;
            }

            @Override
            public BaseFragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // POSITION_NONE makes notifyDataSetChanged treat every page as removed, so each
                // one is detached and instantiated again.
                return FragmentPagerAdapter.POSITION_NONE;
            }
        });
    }

    @OnClick(R.id.store_left_image_view)
    public void back() {
        finish();
    }

    public void fitsImmersion() {
        // The title bar grows by the status bar height, and its top padding grows by the same
        // amount, so its content stays below the status bar. For example, a 144px bar with 0 top
        // padding under a 72px status bar becomes 216px with 72px padding. The growth adds up on
        // each call, so this must run once, and the bar's parent must be a LinearLayout for the
        // cast to hold.
        if (QMUIStatusBarHelper.supportTranslucent()) {
            int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(PApp.getApp());
            LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) mStoreTitleBar.getLayoutParams();
            layoutParams.height = layoutParams.height + statusBarHeight;
            mStoreTitleBar.setLayoutParams(layoutParams);
            mStoreTitleBar.setPadding(mStoreTitleBar.getPaddingLeft(), statusBarHeight + mStoreTitleBar.getPaddingTop(), mStoreTitleBar.getPaddingRight(), mStoreTitleBar.getPaddingBottom());
            QMUIStatusBarHelper.translucent(this, getResources().getColor(R.color.colorPrimaryDark));
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sub_main_act);
        // Views must be bound before fitsImmersion and initData, since both use the bound fields.
        ButterKnife.bind(this);
        fitsImmersion();
        initData();
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Android calls this only with a non-null bundle; a missing key restores page 0.
        mViewPager.setCurrentItem(savedInstanceState.getInt(POSITION));
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, mViewPager.getCurrentItem());
    }

    @OnClick(R.id.search)
    public void search() {
        startActivity(SearchActivity.Instance(this));
    }


    @Override
    public void onTabSelected(TabLayout.Tab tab) {
        mViewPager.setCurrentItem(tab.getPosition());
    }

    @Override
    public void onTabUnselected(TabLayout.Tab tab) {

    }

    @Override
    public void onTabReselected(TabLayout.Tab tab) {
    }

}
