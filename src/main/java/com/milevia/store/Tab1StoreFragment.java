/*
 * Builds the store tab: a title bar with head and search buttons sits above a two-page ViewPager,
 * and a MagicIndicator draws the pager's tabs. onCreateView inflates the layout, binds the views
 * and pads the title bar for the status bar. initData then fills the title and page arrays, builds
 * the indicator over them and attaches the pager adapter, so both arrays must be filled before
 * either adapter reads them. The show and hide callbacks pass resume and pause on to whichever
 * child page is current. The two click handlers post a message on the default EventBus or open
 * search.
 */
package com.milevia.store;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.app.base.LazyFragment;
import com.app.base.PApp;
import com.app.base.qmui.QMUIStatusBarHelper;
import com.app.base.utils.UIUtils;
import com.library.indicator.MagicIndicator;
import com.library.indicator.ViewPagerHelper;
import com.library.indicator.buildins.commonnavigator.CommonNavigator;
import com.library.indicator.buildins.commonnavigator.abs.CommonNavigatorAdapter;
import com.library.indicator.buildins.commonnavigator.abs.IPagerIndicator;
import com.library.indicator.buildins.commonnavigator.abs.IPagerTitleView;
import com.library.indicator.buildins.commonnavigator.indicators.LinePagerIndicator;
import com.library.indicator.buildins.commonnavigator.titles.ColorTransitionPagerTitleView;
import com.milevia.reader.R;
import com.milevia.ui.SearchActivity;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;

import org.greenrobot.eventbus.EventBus;

public class Tab1StoreFragment extends LazyFragment {

    /**
     * Filled by the companion binding class when ButterKnife.bind runs, and set back to null when
     * that binding is unbound.
     */
    @BindView(R.id.storeTitleBar)
    View mStoreTitleBar;
    @BindView(R.id.MagicIndicator)
    MagicIndicator mMagicIndicator;
    @BindView(R.id.ViewPager)
    ViewPager mViewPager;

    /**
     * Tab labels by page index, so indicatorTitles[i] labels fragments[i]. The indicator adapter
     * takes its count from this array, and the pager adapter takes its count from fragments.
     */
    private final String[] indicatorTitles = new String[2];
    /**
     * Child pages that the pager adapter's getItem returns directly. onDestroy sets the array to
     * null.
     */
    private LazyFragment[] fragments = new LazyFragment[2];

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView() {
        View view = LayoutInflater.from(context).inflate(R.layout.tab1_fragment_book_store, null);
        // Binding must come before fitsImmersion, which reads the layout params and padding of
        // mStoreTitleBar.
        ButterKnife.bind(this, view);
        fitsImmersion();
        initView();
        return view;
    }

    @Override
    public void initData() {
        // Order matters: titles and pages are filled first, because both adapters read those
        // arrays. initIndicator also binds to mViewPager, which has been bound since onCreateView.
        initTitlesAndPages();
        initIndicator();
        initViewPager();
        // Opens on the first page, index 0.
        mViewPager.setCurrentItem(0);
    }

    @Override
    public void initView() {

    }

    /** Extends the title bar below a translucent status bar. */
    private void fitsImmersion() {
        // Runs only where translucent status bars are supported. The status bar height is added to
        // both the bar's height and its top padding, so the content keeps its original space below
        // the status bar. For example, a 48px bar under a 24px status bar becomes 72px tall with
        // 24px more top padding, which leaves 48px for its content.
        if (QMUIStatusBarHelper.supportTranslucent()) {
            int statusBarHeight = QMUIStatusBarHelper.getStatusbarHeight(PApp.getApp());
            ViewGroup.LayoutParams lp = mStoreTitleBar.getLayoutParams();
            lp.height += statusBarHeight;
            mStoreTitleBar.setLayoutParams(lp);
            mStoreTitleBar.setPadding(mStoreTitleBar.getPaddingLeft(),mStoreTitleBar.getPaddingTop() + statusBarHeight,
                    mStoreTitleBar.getPaddingRight(),mStoreTitleBar.getPaddingBottom());
        }
    }

    private void initIndicator() {
        CommonNavigator commonNavigator = new CommonNavigator(context);
        commonNavigator.setAdapter(new CommonNavigatorAdapter() {
            @Override
            public int getCount() {
                // Tab count follows the titles array, which has two entries.
                return indicatorTitles.length;
            }

            @Override
            public IPagerIndicator getIndicator(Context context) {
                LinePagerIndicator indicator = new LinePagerIndicator(context);
                indicator.setMode(2);
                indicator.setColors(getResources().getColor(R.color.white));
                // The line is 16dp wide and 4dp tall, has corners rounded by 2dp, and is offset by
                // 4dp on the y axis. All values are converted to pixels through UIUtils.dp2px.
                indicator.setLineWidth(UIUtils.dp2px(16));
                indicator.setLineHeight(UIUtils.dp2px(4));
                indicator.setRoundRadius(UIUtils.dp2px(2));
                indicator.setYOffset(UIUtils.dp2px(4));
                return indicator;
            }

            @Override
            public IPagerTitleView getTitleView(Context context, final int index) {
                ColorTransitionPagerTitleView colorTransitionPagerTitleView = new ColorTransitionPagerTitleView(context);
                colorTransitionPagerTitleView.setPadding(UIUtils.dp2px(13.5f), 0, UIUtils.dp2px(13.5f), 0);
                // The selected and normal colours are both white, so the colour transition shows
                // no change. Only the indicator line marks the current tab.
                colorTransitionPagerTitleView.setSelectedColor(getResources().getColor(R.color.white));
                colorTransitionPagerTitleView.setNormalColor(getResources().getColor(R.color.white));
                Typeface typeface = XApp.getInstance().getWebFont();
                // If getWebFont returns null, the title keeps its default typeface.
                if (typeface!=null) {
                    colorTransitionPagerTitleView.setTypeface(typeface);
                }
                colorTransitionPagerTitleView.setTextSize(TypedValue.COMPLEX_UNIT_SP,16);
                XMViewUtil.setText(colorTransitionPagerTitleView, indicatorTitles[index]);
                colorTransitionPagerTitleView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Each title view captures its own index. Tapping it jumps straight to
                        // that page with no smooth scroll.
                        mViewPager.setCurrentItem(index,false);
                    }
                });
                return colorTransitionPagerTitleView;
            }
        });
        mMagicIndicator.setNavigator(commonNavigator);
        // Links the indicator to the pager so that pager scrolls and page changes move the
        // indicator.
        ViewPagerHelper.bind(mMagicIndicator, mViewPager);
    }

    private void initTitlesAndPages() {
        indicatorTitles[0] = "精选";
        indicatorTitles[1] = "分类";
        fragments[0] = null;
        fragments[1] = null;
        // Each run of initData creates new child instances.
        fragments[0] = new Tab2StoreTJFragment();
        fragments[1] = new CateFragment();
    }

    private void initViewPager() {
        // One page is kept on each side of the current one, so with two pages both stay created.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setAdapter(new FragmentPagerAdapter(getChildFragmentManager()) {
            @Override
            public int getCount() {
                return fragments.length;
            }

            @Override
            public long getItemId(int position) {
                // The item id is the hash code of the fragment instance. FragmentPagerAdapter uses
                // this id to tag and look up the fragment it has already added, so a new instance
                // in the array gets a new id.
                Object fg = getItem(position);
                return fg.hashCode();
            }

            @Override
            public LazyFragment getItem(int position) {
                return fragments[position];
            }

            @Override
            public int getItemPosition(@NonNull Object object) {
                // Returning POSITION_NONE makes the pager treat every item as changed whenever
                // notifyDataSetChanged is called.
                return POSITION_NONE;
            }
        });
    }

    @Override
    public void onFragmentShow() {
        // The adapter is only set in initData, so before that no page is told it is showing.
        if (mViewPager.getAdapter()!=null) {
            int index = mViewPager.getCurrentItem();
            // Resumes only a current index that is inside the array and has a fragment.
            if (index>=0&&index< fragments.length&& fragments[index]!=null) {
                fragments[index].onFragmentResume();
            }
        }
    }

    @Override
    public void onFragmentHide() {
        int index = mViewPager.getCurrentItem();
        // Same bounds and null check as onFragmentShow, but this pauses the current page.
        if (index>=0&&index< fragments.length&&fragments[index]!=null) {
            fragments[index].onFragmentPause();
        }
    }

    public void showPos(int position){
        // Negative positions are ignored, and so are calls made before mViewPager is bound.
        // ViewPager itself clamps a position past the last page.
        if (position >= 0 && mViewPager != null){
            mViewPager.setCurrentItem(position, false);
        }
    }

    @OnClick(R.id.head)
    public void head(){
        // Obtains a Message with what set to 1793 and no target Handler, then posts it on the
        // default EventBus. Subscribers that take Message decide what happens next.
        Message message = Message.obtain(null, 1793);
        EventBus.getDefault().post(message);
    }

    @OnClick(R.id.search)
    public void search(){
        // Starts the Intent returned by SearchActivity.Instance for this context.
        startActivity(SearchActivity.Instance(context));
    }

    @Override
    public void onDestroy() {
        // Drops the child page references before the base class runs its own teardown.
        fragments = null;
        super.onDestroy();
    }
}
