/*
 * Shows a book's table of contents and its bookmarks as two tabs in a ViewPager, opened through an
 * Intent built by Instance. initView reads the book id, shows a loading view and loads the
 * BookData on the app executor; the tabs and pager adapter are built only once that load succeeds,
 * and any failure shows a toast and closes the screen. The adapter builds its fragments from the
 * loaded book and the optional current chapter. Reselecting the first tab flips its label between
 * ascending and descending order and calls doReverseData on the contents fragment; resetLeftTabUI
 * puts the label back to ascending.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.velsania.BookData404ErrorException;
import com.velsania.CacheBookManager;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.readr.ui.BookIndexPageContentFragment;
import com.fenrivex.ui.readr.ui.BookMarkPageContentFragment;
import com.ss.base.mvp.BaseActivity;
import com.ss.base.mvp.LazyFragment;

import java.util.concurrent.Callable;

import lib.common.activity.StatusBarCompat;
import lib.common.bean.BookData;
import lib.common.bean.Chapter;
import lib.common.exception.NetErrorTimeoutException;
import lib.common.utils.AppSettings;
import lib.common.utils.ContentUtils;
import lib.common.utils.ToastUtil;
import lib.common.widget.LoadingLayout;
import lib.common.widget.XMViewUtil;

public class ReadIndexActivity extends BaseActivity {

    /**
     * Bundle key for the selected tab index, written in onSaveInstanceState and read in
     * onRestoreInstanceState.
     */
    private static final String POSITION = "tab_position";
    /**
     * These four views are filled by ReadIndexActivity_ViewBinding.
     */
    @BindView(R.id.toolbar)
    Toolbar toolbar = null;
    @BindView(R.id.viewpager)
    ViewPager viewPager;
    @BindView(R.id.sliding_tabs)
    TabLayout tabLayout;
    @BindView(R.id.loading_view)
    LoadingLayout loadingLayout;

    private SimpleFragmentPagerAdapter pagerAdapter;
    /**
     * Written on the executor thread by doLoadingBookData; it stays null until a load succeeds,
     * which is why onResume checks it.
     */
    private BookData cacheBookData;
    /**
     * The reader's current chapter from the Intent. It may be null and is only handed to the
     * contents fragment.
     */
    private Chapter mReaderChapter;
    /**
     * Set in initView before the adapter exists, because getCount returns its length (two pages).
     */
    private String[] tabTitles = null;
    /**
     * The first tab, whose custom view carries the order label; it is set only in initTabUI.
     */
    TabLayout.Tab leftTab;

    /**
     * The live contents fragment. It is needed to reverse its list when tab 0 is reselected, and
     * stays null until the pager creates page 0.
     */
    private BookIndexPageContentFragment bookCategoryPageContentFragment;

    /**
     * The extra keys used here are the ones initView reads back. The chapter extra is added only
     * when non-null, so the reader gets null in that case.
     */
    public static Intent Instance(Context ctx, String bookId, Chapter readerChapter) {
        Intent intent = new Intent(ctx, ReadIndexActivity.class);
        // NEW_TASK lets this Intent be started from a context that is not an activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("book_id", bookId);
        if (readerChapter != null) {
            intent.putExtra("read_chapter_serializable", readerChapter);
        }
        return intent;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putInt(POSITION, tabLayout.getSelectedTabPosition());
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        viewPager.setCurrentItem(savedInstanceState.getInt(POSITION));
    }

    @Override
    public void onResume() {
        super.onResume();
        if (cacheBookData != null) {
            // The book name is converted to traditional script only when that mode is on;
            // otherwise it is used as stored.
            boolean isTrad = AppSettings.getInstance().isTransLanMode();
            String title = cacheBookData.getBookName();
            title = isTrad ? ContentUtils.s2t(title) : title;
            getSupportActionBar().setTitle(title);
        }
    }

    /**
     * Pager adapter for the two pages, with the contents at position 0 and the bookmarks at
     * position 1.
     */
    public class SimpleFragmentPagerAdapter extends FragmentStatePagerAdapter {

        public SimpleFragmentPagerAdapter(FragmentManager fm, Context context) {
            super(fm);
        }

        @Override
        public int getCount() {
            return tabTitles.length;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            String title = tabTitles[position];
            boolean isTrad = AppSettings.getInstance().isTransLanMode();
            // The title is converted in both directions, so a stored title in either script
            // matches the current mode.
            title = isTrad ? ContentUtils.s2t(title) : ContentUtils.t2s(title);
            return title;
        }

        @Override
        public Fragment getItem(int position) {
            LazyFragment fragment = null;
            // Only positions 0 and 1 occur, since getCount is the two-entry tabTitles; any other
            // position would return null.
            switch (position) {
                case 0:
                    fragment = bookCategoryPageContentFragment = BookIndexPageContentFragment
                            .Instance(cacheBookData, mReaderChapter);
                    break;
                case 1:
                    fragment = BookMarkPageContentFragment
                            .Instance(cacheBookData);
                    break;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            Object item = super.instantiateItem(container, position);
            // When the pager restores a saved fragment it can return it here without calling
            // getItem, so the field is refreshed here too and keeps pointing at the live instance.
            if (position == 0 && item instanceof BookIndexPageContentFragment) {
                bookCategoryPageContentFragment = (BookIndexPageContentFragment) item;
            }
            return item;
        }
    }

    @Override
    public int getContentView() {
        return R.layout.ss_book_index_act;
    }

    @Override
    public void initView() {
        setSupportActionBar(toolbar);
        // Any exception from the action bar call is printed and ignored, so setup continues.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        tabTitles = new String[]{"目录", "书签"};
        findViewById(R.id.btnRight).setVisibility(View.GONE);
        String bookId = getIntent().getStringExtra("book_id");
        mReaderChapter = (Chapter) getIntent().getSerializableExtra("read_chapter_serializable");
        // Without a book id there is nothing to load; the return stops the rest of the setup after
        // finish().
        if (TextUtils.isEmpty(bookId)) {
            finish();
            return;
        }
        StatusBarCompat.compat(this);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        boolean isTrad = AppSettings.getInstance().isTransLanMode();
        StatusBarCompat.compat(this);
        // The toolbar title is the first tab title, converted when traditional mode is on.
        String title = isTrad ? ContentUtils.s2t(tabTitles[0]) : tabTitles[0];
        toolbar.setTitle(title);
        showLoadBookDataUI();
        doLoadingBookData(bookId);
    }

    /**
     * 显示加载进度UI
     */
    private void showLoadBookDataUI() {
        loadingLayout.setVisibility(View.VISIBLE);
        viewPager.setVisibility(View.GONE);
    }

    /**
     * 初始化TabUI
     */
    private void initTabUI() {
        loadingLayout.setVisibility(View.GONE);
        viewPager.setVisibility(View.VISIBLE);
        // Called only after the load has succeeded, so the fragments the adapter creates always
        // get non-null book data.
        pagerAdapter = new SimpleFragmentPagerAdapter(getSupportFragmentManager(), this);
        // A limit of 2 covers both pages, so neither fragment is destroyed when the user switches
        // tabs.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        TabLayout.Tab tab = tabLayout.newTab();
        // Tab 0 uses an inflated custom view so that its selected state and label text can be
        // changed on reselect.
        View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.ss_read_index_tab_1, null);
        TextView tv = (TextView) view.findViewById(R.id.txt_title);
        tab.setCustomView(view);
        leftTab = tab;
        XMViewUtil.setText(tv, "目录(正序)");
        tabLayout.addTab(tab);
        boolean isTrad = AppSettings.getInstance().isTransLanMode();
        tabLayout.addTab(tabLayout.newTab().setText(isTrad ? "書籤" : "书签"));
        // Make sure that we update the ViewPager as Tabs are selected
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout) {
        });
        // onTabSelected is overridden without calling super and sets the pager page itself.
        tabLayout.setOnTabSelectedListener(new TabLayout.ViewPagerOnTabSelectedListener(viewPager) {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Coming back to tab 0 keeps the list and its label as the user left them:
                // TabLayout has already marked the custom view selected, and doReverseData always
                // reverses the list.
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                // Example: the first reselect flips the selected state from false to true, shows
                // the descending label and calls doReverseData(false); the next reselect flips
                // back, shows the ascending label and calls doReverseData(true).
                if (tab.getPosition() == 0 && bookCategoryPageContentFragment != null) {
                    View customView = tab.getCustomView();
                    if (customView != null) {
                        customView.setSelected(!customView.isSelected());
                        TextView tv = (TextView) customView.findViewById(R.id.txt_title);
                        XMViewUtil.setText(tv, !customView.isSelected() ? "目录(正序)" : "目录(倒序)");
                        bookCategoryPageContentFragment.doReverseData(!customView.isSelected());
                    }
                }
            }
        });
    }

    /**
     * leftTab is assigned only in initTabUI, so this method must not run before the tabs exist. It
     * resets only the label and the selected state, not the list order.
     */
    public void resetLeftTabUI() {
        View view = leftTab.getCustomView();
        if (view != null) {
            view.setSelected(false);
            TextView tv = (TextView) view.findViewById(R.id.txt_title);
            XMViewUtil.setText(tv, "目录(正序)");
        }
    }

    /**
     * 书籍加载完成
     */
    private void doLoadBookOk() {
        initTabUI();
    }

    /**
     * 显示错误消息，关闭界面
     */
    private void doLoadBookDataFailed(int resId) {
        // Every failure path ends here, so a failed load always closes the screen.
        ToastUtil.showToast(resId);
        finish();
    }

    /**
     * 加载书籍
     */
    private void doLoadingBookData(final String bookId) {
        // 准备加载数据,显示加载进度UI
        showLoadBookDataUI();
        // The Callable runs on the executor and reports true only when loadBookData returned
        // non-null data; onSuccess or onFailed then chooses what to do.
        XApp.getInstance().getExecutor().async(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                BookData bookData = CacheBookManager.loadBookData(bookId);
                ReadIndexActivity.this.cacheBookData = bookData;
                return ReadIndexActivity.this.cacheBookData != null;
            }
        }, new AsyncCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean result) {
                // A null result counts as success of the task but is treated as a generic open
                // error.
                if (result) {
                    doLoadBookOk();
                } else {
                    doLoadBookDataFailed(R.string.ss_hint_open_error);
                }
            }

            @Override
            public void onFailed(Throwable throwable) {
                // The exception type picks the message: a missing book, a network timeout, or the
                // generic open error for anything else.
                if (throwable instanceof BookData404ErrorException) {
                    doLoadBookDataFailed(R.string.ss_hint_read_error_bookinfo_404);
                } else if (throwable instanceof NetErrorTimeoutException) {
                    // 拉取数据out_time
                    doLoadBookDataFailed(R.string.ss_hint_read_error_neterror_timeout);
                } else {
                    // 默认错误
                    doLoadBookDataFailed(R.string.ss_hint_open_error);
                }
            }

            @Override
            public void onStart(String from) {

            }
        });
    }

    @Override
    public void initListener() {

    }

    @Override
    public void initData() {

    }
}
