package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.app.base.BaseFragmentActivity;
import com.app.base.content.BookSource;
import com.app.base.utils.ContentUtils;
import com.google.android.material.tabs.TabLayout;
import com.milevia.reader.R;
import com.milevia.store.search.InnerSearchFragment;
import com.milevia.store.search.OuterSearchFragment;
import com.milevia.xw.ui.util.AppSettings;

/**
 * The search screen. Tab 0 searches the app's own library (InnerSearchFragment), tab 1 the
 * other sites (OuterSearchFragment). Each fragment has its own keyword box, keyword history,
 * hot tags / site list and recommended books, and opens SearchResultListActivity.
 * The extras are the search key, the search type (3 when not given), the log position (1 when
 * not given) and which tab to open first.
 */
public class SearchActivity extends BaseFragmentActivity {
    private static final String KEY_SEARCH_KEY = "searchKey";
    private static final String KEY_SEARCH_TYPE = "searchType";
    private static final String KEY_POS = "pos";
    private static final String KEY_OUTER = "isOuter";
    private static final int DEFAULT_SEARCH_TYPE = BookSource.BOOK_SRC_du1du;
    private static final int DEFAULT_POS = 1;

    public static Intent Instance(Context context) {
        return build(context, null, DEFAULT_SEARCH_TYPE, DEFAULT_POS, false);
    }

    public static Intent Instance(Context context, int searchType) {
        return build(context, null, searchType, DEFAULT_POS, false);
    }

    public static Intent InstanceWithKey(Context context, String key) {
        return build(context, key, DEFAULT_SEARCH_TYPE, DEFAULT_POS, false);
    }

    public static Intent InstanceWithKey(Context context, String key, int searchType, int pos) {
        return build(context, key, searchType, pos, false);
    }

    /**
     * Opens the other-sites tab first.
     */
    public static Intent InstanceWithKeyForOutter(Context context, String key) {
        return build(context, key, DEFAULT_SEARCH_TYPE, DEFAULT_POS, true);
    }

    /**
     * NEW_TASK lets callers use the application context. CLEAR_TOP with SINGLE_TOP reuses a
     * running search screen, which then gets the new key in onNewIntent.
     */
    private static Intent build(Context context, String key, int searchType, int pos, boolean outer) {
        Intent intent = new Intent(context, SearchActivity.class);
        intent.putExtra(KEY_SEARCH_KEY, key == null ? "" : key);
        intent.putExtra(KEY_SEARCH_TYPE, searchType);
        intent.putExtra(KEY_POS, pos);
        intent.putExtra(KEY_OUTER, outer);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        return intent;
    }

    private final String[] tabTitles = {"书库搜索", "全网搜索"};
    private ViewPager viewPager;
    private TabLayout tabLayout;
    private InnerSearchFragment innerFragment;
    private OuterSearchFragment outerFragment;
    private String searchKey;
    private int searchType;
    private int pos;
    private boolean isOuter;

    private void readExtras(Intent intent) {
        searchKey = intent.getStringExtra(KEY_SEARCH_KEY);
        if (searchKey == null) searchKey = "";
        searchType = intent.getIntExtra(KEY_SEARCH_TYPE, DEFAULT_SEARCH_TYPE);
        pos = intent.getIntExtra(KEY_POS, DEFAULT_POS);
        isOuter = intent.getBooleanExtra(KEY_OUTER, false);
    }

    @Override
    public int getViewResId() {
        return R.layout.act_search;
    }

    @Override
    public void initView() {
        mTitleBar.setMiddleText("搜索");
        mTitleBar.setLeftImageViewOnClickListener(v -> finish());
        mTitleBar.hideRightView();
        viewPager = findViewById(R.id.viewpager);
        tabLayout = findViewById(R.id.sliding_tabs);
    }

    @Override
    public void initData() {
        readExtras(getIntent());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public int getCount() {
                return tabTitles.length;
            }

            @NonNull
            @Override
            public Fragment getItem(int position) {
                if (position == 0) {
                    innerFragment = InnerSearchFragment.Instance(searchKey, pos);
                    // The inner page picks its site by this type when a key is given.
                    innerFragment.getArguments().putInt(KEY_SEARCH_TYPE, searchType);
                    return innerFragment;
                }
                outerFragment = OuterSearchFragment.Instance(searchKey, searchType, pos);
                return outerFragment;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                Object item = super.instantiateItem(container, position);
                if (position == 0) {
                    innerFragment = (InnerSearchFragment) item;
                } else {
                    outerFragment = (OuterSearchFragment) item;
                }
                return item;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                String title = tabTitles[position];
                return AppSettings.getInstance().isTransLanMode() ? ContentUtils.s2t(title) : ContentUtils.t2s(title);
            }
        });
        tabLayout.setupWithViewPager(viewPager);
        viewPager.setCurrentItem(isOuter ? 1 : 0);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        readExtras(intent);
        // Both pages are kept alive by the pager, so they can take the new key directly.
        if (innerFragment != null && innerFragment.txtInput != null) {
            innerFragment.getArguments().putInt(KEY_SEARCH_TYPE, searchType);
            innerFragment.setData(searchKey, pos);
        }
        if (outerFragment != null) {
            outerFragment.setData(searchKey, searchType, pos);
        }
        if (viewPager != null) {
            viewPager.setCurrentItem(isOuter ? 1 : 0);
        }
    }
}
