/*
 * Runs the store screen: a tab bar and a four-page ViewPager, kept in step through their
 * listeners, with the toolbar title following the selected tab. Startup runs in order: toolbar,
 * tabs from the presenter, pager fragments, then the presenter's permission task. initData asks
 * the presenter for updates. Other screens can open it on a given page through startActivity,
 * which passes the index as the "selectIndex" extra to onNewIntent. The permission callbacks only
 * log, except that a permanent denial opens the settings dialog.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IntDef;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;

import butterknife.BindView;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.store.FragmentFactory;
import com.fenrivex.ui.store.MainContract;
import com.fenrivex.ui.store.MainPresenter;
import com.ss.base.BasePagerAdapter;
import com.ss.base.InputMethodManagerLeakUtils;
import com.ss.base.mvp.BaseActivity;

import braletro.app.Utils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.ArrayList;
import java.util.List;

import lib.common.activity.StatusBarCompat;
import lib.common.widget.XMViewUtil;

import pub.devrel.easypermissions.AppSettingsDialog;
import pub.devrel.easypermissions.EasyPermissions;

/**
 * 主界面，多频道展示，推荐，排行榜，分类，发现
 */
public class BookCityActivity extends BaseActivity<MainPresenter>
        implements MainContract , EasyPermissions.PermissionCallbacks {


    /**
     * Also set on the settings dialog, so its return can be recognised in onActivityResult.
     */
    private static final int RC_ALL_KEY_PERMS = 123;
    /**
     * Page indices match the order of fragments in initViewPager: 0 home, 1 rank top, 2 cate and 3
     * discover, which is TOCPICLIST.
     */
    public static final int HOME = 0;
    public static final int JINGXUAN = 1;
    public static final int TOCPICLIST = 3;
    public static final int CATE = 2;

    @BindView(R.id.ctl_table)
    CommonTabLayout ctlTable;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.viewpager)
    ViewPager vpHome;
    @BindView(R.id.btnRight)
    View btnSearch;

    /**
     * Indexed by the same positions as the pager pages, so tab i sets page i and title i.
     */
    ArrayList<CustomTabEntity> tabEntities;

    /**
     * Carries no "selectIndex" extra, so if onNewIntent receives it, the pager goes to HOME.
     */
    public static Intent Instance(Context context){
        Intent intent = new Intent(context, BookCityActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }


    /**
     * For example, startActivity(ctx, CATE) puts 2 in the extra. If an instance is already on top,
     * SINGLE_TOP delivers it through onNewIntent, which moves to that page.
     */
    public static void startActivity(Context context, @PageIndex int postion) {
        Intent intent = new Intent(context, BookCityActivity.class);
        intent.setAction(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("selectIndex", postion);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Created before the base onCreate, so it already exists for anything that reaches it from
        // there.
        presenter = new MainPresenter(this);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent == null) {
            return;
        }
        int position = intent.getIntExtra("selectIndex",HOME);
        // Changing the page fires onPageSelected, which moves the tab highlight as well.
        vpHome.setCurrentItem(position);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after the base teardown, so the input method manager no longer keeps this activity
        // in memory.
        InputMethodManagerLeakUtils.fixInputMethodManagerLeak(this);
    }


    @Override
    public int getContentView() {
        return R.layout.ss_bookcity_act;
    }


    @Override
    public void initView() {
        initBar();
        initTabLayout();
        initViewPager();
        initPermissions();
    }

    @Override
    public void initListener() {
        btnSearch.setOnClickListener(view->{
            // Taps that come too close together are dropped, so repeated taps do not open several
            // search screens.
            if(Utils.isFastClick()){
                return;
            }
            this.startActivity(DoSearchActivity.Instance(XApp.getInstance()));
        });
    }

    @Override
    public void initData() {
        // Uses the presenter created in onCreate.
        presenter.getUpdate();
    }

    /**
     * toolbar
     */
    private void initBar() {
        // If any step throws, for example when there is no support action bar, the error is
        // printed and the call after the catch still applies the status-bar setup.
        try {
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            StatusBarCompat.compat(this);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                    BookCityActivity.this.finish();
                }
            });
        }catch(Exception e){
            e.printStackTrace();
        }
        StatusBarCompat.compat(this);
    }


    private void initTabLayout() {
        tabEntities = presenter.getTabEntity();
        ctlTable.setTabData(tabEntities);

         // Needs the presenter to return at least one tab; an empty list throws here.
         toolbar.setTitle(XMViewUtil.localeString(tabEntities.get(0).getTabTitle()));
        ctlTable.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                vpHome.setCurrentItem(position);
                toolbar.setTitle(XMViewUtil.localeString(tabEntities.get(position).getTabTitle()));
            }

            @Override
            public void onTabReselect(int position) {

            }
        });
    }


    private void initViewPager() {
        // The order of this list sets the page indices above and must match the tab order.
        List fragmentList = new ArrayList<>();
        fragmentList.add(FragmentFactory.getInstance().getHomeFragment());
        fragmentList.add(FragmentFactory.getInstance().getRankTopFragment());
        fragmentList.add(FragmentFactory.getInstance().getCateFragment());
        fragmentList.add(FragmentFactory.getInstance().getDiscoverFragment());
        BasePagerAdapter adapter = new BasePagerAdapter(getSupportFragmentManager(), fragmentList);
        //设置ViewPager适配器
        vpHome.setAdapter(adapter);
        vpHome.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}
            @Override
            public void onPageSelected(int position) {
                // Only indices zero or above move the tab highlight.
                if (position >= 0) {
                    ctlTable.setCurrentTab(position);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // With four pages, every fragment stays alive off screen, so switching tabs does not
        // rebuild them.
        vpHome.setOffscreenPageLimit(4);
        vpHome.setCurrentItem(HOME);
    }


    private void initPermissions() {
        presenter.locationPermissionsTask();
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Passes results to EasyPermissions, which calls the granted and denied callbacks below.
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        Log.d("权限", "onPermissionsGranted:" + requestCode + ":" + perms.size());
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Only a permanent denial of a permission in this request opens the dialog; a plain denial
        // does nothing.
        if (EasyPermissions.somePermissionPermanentlyDenied(this, perms)) {
            new AppSettingsDialog.Builder(this)
                    .setTitle(getResources().getString(R.string.title_settings_dialog))
                    .setRationale(R.string.rationale_ask_again)
                    .setPositiveButton(getResources().getString(R.string.setting))
                    .setNegativeButton(R.string.ss_hint_title_cancel)
                    .setRequestCode(RC_ALL_KEY_PERMS)
                    .build()
                    .show();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RC_ALL_KEY_PERMS) {
            // Only logs on return from the settings dialog; nothing is retried.
            Log.d("权限", "onPermissionsDenied:" + requestCode + ":");
        }
    }


    /**
     * Checked only by lint at build time; at runtime any int can reach startActivity.
     */
    @IntDef({HOME, JINGXUAN, TOCPICLIST,CATE})
    @Retention(RetentionPolicy.SOURCE)
    private @interface PageIndex {
    }




}
