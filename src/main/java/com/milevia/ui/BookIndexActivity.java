/*
 * Hosts a two-page pager for one book: a chapter-directory page and a bookmark page, each built by
 * the adapter from the book id in the launching intent. The first tab has a custom view whose
 * selected flag records the directory order. Reselecting that tab toggles the flag and asks the
 * directory fragment to refresh, and onDirLoaded sets it back to ascending. The adapter stores the
 * directory fragment in a field so these handlers can reach it, and the selected tab index is
 * saved and restored across recreation.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;

import com.app.base.BaseFragment;
import com.app.base.BaseFragmentActivity;
import com.app.base.content.Chapter;
import com.app.base.utils.ContentUtils;
import com.google.android.material.tabs.TabLayout;
import com.milevia.MainActivity;
import com.milevia.reader.R;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.AppSettings;
import com.milevia.xw.ui.util.ToastUtil;

public class BookIndexActivity extends BaseFragmentActivity {

    /**
     * The reading chapter is optional; when it is null no extra is added, and the directory page
     * receives null.
     */
    public static Intent Instance(Context context, String srcBookId, String bookName, Chapter readChapter) {
        Intent intent = new Intent(context, BookIndexActivity.class);
        intent.putExtra("srcBookId", srcBookId);
        intent.putExtra("bookName", bookName);
        if (readChapter != null) {
            intent.putExtra("read_chapter_serializable", readChapter);
        }
        return intent;
    }


    @BindView(R.id.viewpager)
    public ViewPager viewPager;

    @BindView(R.id.sliding_tabs)
    public TabLayout tabLayout;


    private String[] tabTitles = null;

    @Override
    public int getViewResId() {
        return R.layout.ss_book_index_act;
    }

    @Override
    public void initData() {
    }

    @Override
    public void initView() {

        // Two titles mean the pager has two pages; index 0 also sets the first title bar text.
        String tmpTitle = "书签";
        tabTitles = new String[]{"目录", tmpTitle};
        srcBookId = (String) getIntent().getSerializableExtra("srcBookId");
        bookName = (String) getIntent().getSerializableExtra("bookName");
        mReaderChapter = (Chapter) getIntent().getSerializableExtra("read_chapter_serializable");
        // Without a book id neither page can load, so the screen closes before the pager or tabs
        // are set up.
        if (TextUtils.isEmpty(srcBookId)) {
            ToastUtil.showToast("参数错误");
            finish();
            return;
        }
        mTitleBar.setRightImageViewOnClickListener(v -> startActivity(MainActivity.Instance(this)));
        mTitleBar.setLeftImageViewOnClickListener(v -> finish());
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this);

        // A limit of 2 covers both pages, so neither is destroyed while the user switches tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        // The first tab carries a custom view with txt_title. The reselect handler and onDirLoaded
        // rewrite that label, and its selected state encodes the sort order.
        TabLayout.Tab tab = tabLayout.newTab();
        View tabView = LayoutInflater.from(getApplicationContext()).inflate(R.layout.wm_read_index_tab_1, null);
        tab.setCustomView(tabView);
        TextView txtTitle = (TextView) tabView.findViewById(R.id.txt_title);
        boolean isTransLan = AppSettings.getInstance().isTransLanMode();
        XMViewUtil.setText(txtTitle, "目录");
        tabLayout.addTab(tab);
        // The bookmark tab is plain text, shown in traditional script when that mode is on.
        tabLayout.addTab(tabLayout.newTab().setText(isTransLan ? "書籤" : "书签"));
        // Keeps the tab indicator in step with pager swipes.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {

        });
        // Once the directory is loaded, every reselect of tab 0 flips the custom view's selected
        // flag. Unselected shows 目录(正序) and calls doRefresh(true); selected shows 目录(倒序) and
        // calls doRefresh(false). Returning to tab 0 from tab 1 keeps the order the user left.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // The fragment field is null until the adapter creates or restores page 0, so an
                // early reselect does nothing.
                if (tab.getPosition() == 0 && bookCategoryPageContentFragment != null) {
                    View view = tab.getCustomView();
                    TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
                    if (bookCategoryPageContentFragment.isDirLoaded()) {
                        view.setSelected(!view.isSelected());
                        XMViewUtil.setText(txtTitle, !view.isSelected() ? "目录(正序)" : "目录(倒序)");
                        bookCategoryPageContentFragment.doRefresh(!view.isSelected());
                    } else {
                        XMViewUtil.setText(txtTitle, "目录");
                    }
                }
            }

            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // TabLayout has already marked the custom view selected, and doRefresh always
                // reverses the list, so flipping here would lose the order the user chose.
                viewPager.setCurrentItem(tab.getPosition());
            }


            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }


        });
        mTitleBar.setMiddleText(tabTitles[0]);

    }

    /**
     * Resets the first tab to ascending. The custom view is deselected, so the label reads 目录(正序)
     * once the directory has loaded and 目录 otherwise.
     */
    public void onDirLoaded() {
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        if (tab.getPosition() == 0 && bookCategoryPageContentFragment != null) {
            View view = tab.getCustomView();
            TextView txtTitle = (TextView) view.findViewById(R.id.txt_title);
            if (bookCategoryPageContentFragment.isDirLoaded()) {
                view.setSelected(false);
                XMViewUtil.setText(txtTitle, (!view.isSelected() ? "目录(正序)" : "目录(倒序)"));
            } else {
                XMViewUtil.setText(txtTitle, "目录");
            }
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle bundle) {
        super.onRestoreInstanceState(bundle);
        // Returns to the page that onSaveInstanceState stored under POSITION.
        viewPager.setCurrentItem(bundle.getInt(POSITION));
    }

    @Override
    public void onResume() {
        super.onResume();
        // The title bar shows the book name when one was passed, and the generic 目录/书签 otherwise.
        if (!TextUtils.isEmpty(bookName)) {
            mTitleBar.setMiddleText(bookName);
        } else {
            mTitleBar.setMiddleText("目录/书签");
        }

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the tab index so a recreated activity reopens the same page.
        outState.putInt(POSITION, tabLayout.getSelectedTabPosition());
    }

    private static final String POSITION = "tab_position";
    private SimpleFragmentPagerAdapter pagerAdapter;
    private String srcBookId;
    private Chapter mReaderChapter;
    private String bookName;
    /**
     * The directory page, needed by the tab handlers; set both in getItem and in instantiateItem.
     */
    private BookIndexPageFragment bookCategoryPageContentFragment;

    public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public SimpleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            // tabTitles is assigned in initView before the adapter exists, so this returns 2.
            return tabTitles.length;
        }

        @Override
        public Fragment getItem(int position) {
            BaseFragment fragment = null;
            switch (position) {
                case 0:
                    // getItem runs only when no saved fragment exists for the position, and the
                    // field then takes the new page.
                    bookCategoryPageContentFragment = BookIndexPageFragment.Instance(srcBookId, mReaderChapter);
                    fragment = bookCategoryPageContentFragment;
                    break;
                case 1:
                    fragment = BookmarkPageFragment.Instance(srcBookId);
                    break;

            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // After recreation, FragmentStatePagerAdapter restores the saved fragment without
            // calling getItem, so the field is refreshed here as well.
            if (position == 0 && item instanceof BookIndexPageFragment) {
                bookCategoryPageContentFragment = (BookIndexPageFragment) item;
            }
            return item;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String tabTitle = tabTitles[position];
            // Converts each title to the script chosen in settings; for example 书签 becomes 書籤 in
            // traditional mode.
            if (AppSettings.getInstance().isTransLanMode()) {
                return ContentUtils.s2t(tabTitle);
            } else {
                return ContentUtils.t2s(tabTitle);
            }
        }
    }
}
