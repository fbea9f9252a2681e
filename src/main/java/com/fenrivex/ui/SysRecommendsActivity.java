/*
 * Shows up to five recommended books, chosen by the category of a read record when one is passed,
 * with an optional banner ad. initView hides the list, and initData sets up the toolbar and reads
 * the extras. getData then fetches recommendations on the app executor, and onDataLoaded fills the
 * book slots in order. A refresh control reruns getData, and onNewIntent reruns initData with the
 * new intent. The lifecycle callbacks forward resume, pause and destroy to the banner.
 */
package com.fenrivex.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.BindView;

import cn.ycbjie.ycthreadpoollib.callback.AsyncCallback;

import com.fenrivex.reader.R;
import com.fenrivex.reader.XApp;
import com.fenrivex.ui.store.BaseBookItemView;
import com.ss.base.mvp.BaseActivity;

import braletro.app.Utils;
import braletro.dataloader.LoadDataHelper;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import lib.common.activity.StatusBarCompat;
import lib.common.bean.ReadRecord;
import lib.common.bean.RecommendBook;
import lib.common.utils.AppSettings;
import lib.common.utils.ContentUtils;
import lib.common.utils.ToastUtil;

import org.mx.ad.XFBanner;

public class SysRecommendsActivity extends BaseActivity {

    /**
     * Source of the category used for recommendations; when the intent carried no record it is
     * null, and getData then asks for a null category.
     */
    ReadRecord readRecord;
    @BindView(R.id.v_base_book_1)
    public BaseBookItemView bookItemView1;
    @BindView(R.id.v_base_book_2)
    public BaseBookItemView bookItemView2;
    @BindView(R.id.v_base_book_3)
    public BaseBookItemView bookItemView3;
    @BindView(R.id.v_base_book_4)
    public BaseBookItemView bookItemView4;
    @BindView(R.id.v_base_book_5)
    public BaseBookItemView bookItemView5;
    @BindView(R.id.adView)
    public XFBanner mAdView;

    @BindView(R.id.l_recommend)
    public View vRecommendContent;
    @BindView(R.id.txt_title)
    public TextView txtTitle;
    @BindView(R.id.ad_container)
    public View vAdRoot;

    private boolean bShowBannerAD;

    /**
     * rec is optional; deatilClose is stored under isFinished and, together with a record, shows
     * the heading text.
     */
    public static Intent Instance(Context context, ReadRecord rec, boolean deatilClose) {
        Intent i = new Intent(context, SysRecommendsActivity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        if (rec != null) {
            i.putExtra("readBook", rec);
        }
        i.putExtra("isFinished", deatilClose);
        return i;
    }

    @BindView(R.id.toolbar)
    public Toolbar toolbar;

    @Override
    public void initView() {
        // The list stays hidden until a non-empty result arrives.
        vRecommendContent.setVisibility(View.GONE);
    }

    @Override
    public void initData() {
        setSupportActionBar(toolbar);
        // Any exception, such as a missing action bar, is only printed, so setup continues.
        try {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SysRecommendsActivity.this.finish();
            }
        });

        readRecord = (ReadRecord) getIntent().getSerializableExtra("readBook");
        boolean deatilClose = getIntent().getBooleanExtra("isFinished", false);
        // The heading appears only when the flag is true and a record was passed.
        txtTitle.setVisibility(deatilClose && (readRecord != null) ? View.VISIBLE : View.GONE);
        StatusBarCompat.compat(this);
        findViewById(R.id.txt_change).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //换一换
                getData();
            }
        });
        getData();

        initAdmobAD();
    }

    private void getData() {
        showLoading();

        // readRecord is read on the executor thread, after initData has set it.
        XApp.getInstance().getExecutor().async(new Callable<List<RecommendBook>>() {
            @Override
            public List<RecommendBook> call() throws Exception {
                // The result is copied into an ArrayList so onDataLoaded can remove items from it,
                // whatever list type the helper returns.
                List<RecommendBook> list = new ArrayList<RecommendBook>();
                list.addAll(LoadDataHelper.getRecommendBooks(readRecord == null ? null : readRecord.getCategory(), 4));
                return list;
            }
        }, new AsyncCallback<List<RecommendBook>>() {
            @Override
            public void onStart(String taskName) {
            }

            @Override
            public void onSuccess(List<RecommendBook> result) {
                if (!SysRecommendsActivity.this.isFinishing()) {
                    dismissLoading();
                }
                onDataLoaded(result);
            }

            @Override
            public void onFailed(Throwable throwable) {
                dismissLoading();
                ToastUtil.showToast("加载数据失败!");
            }
        });
    }

    private void onDataLoaded(List<RecommendBook> list) {
        // A null or empty result only shows a toast and leaves the list at its previous
        // visibility.
        if (list == null || list.isEmpty()) {
            ToastUtil.showToast("加载数据失败!");
        } else {
            vRecommendContent.setVisibility(View.VISIBLE);
            Utils.randList(list);

            // Each slot takes the head of the list and removes it, so slots fill in order and the
            // rest are hidden; with three books, slots one to three show and slots four and five
            // are gone.
            if (list.size() > 0) {
                bookItemView1.setVisibility(View.VISIBLE);
                bookItemView1.setData(list.remove(0));
            } else {
                bookItemView1.setVisibility(View.GONE);
            }

            if (list.size() > 0) {
                bookItemView2.setVisibility(View.VISIBLE);
                bookItemView2.setData(list.remove(0));
            } else {
                bookItemView2.setVisibility(View.GONE);
            }

            if (list.size() > 0) {
                bookItemView3.setVisibility(View.VISIBLE);
                bookItemView3.setData(list.remove(0));
            } else {
                bookItemView3.setVisibility(View.GONE);
            }

            if (list.size() > 0) {
                bookItemView4.setVisibility(View.VISIBLE);
                bookItemView4.setData(list.remove(0));
            } else {
                bookItemView4.setVisibility(View.GONE);
            }

            if (list.size() > 0) {
                bookItemView5.setVisibility(View.VISIBLE);
                bookItemView5.setData(list.remove(0));
            } else {
                bookItemView5.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void initListener() {
    }

    @Override
    public int getContentView() {
        return R.layout.ss_read_over_recommend_act;
    }

    @Override
    public void onResume() {
        if (mAdView != null) {
            mAdView.onResume();
        }
        // The title is converted with ContentUtils.s2t when isTransLanMode is on, and it is set on
        // every resume, so a changed setting shows on return.
        String title = "您可能喜欢的书";
        boolean tran = AppSettings.getInstance().isTransLanMode();
        if (!TextUtils.isEmpty(title)) {
            toolbar.setTitle(tran ? ContentUtils.s2t(title) : title);
        }
        super.onResume();

    }

    @Override
    public void onPause() {
        if (mAdView != null) {
            mAdView.onPause();
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.onDestroy();
        }
        super.onDestroy();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes initData read the new extras; initData then reruns the whole setup,
        // including a fresh load and the ad check.
        setIntent(intent);
        initData();
    }

    /**
     * 初始化admob广告位
     */
    private void initAdmobAD() {
        // With the flag off, the ad container is hidden; with it on, mAdView is looked up again by
        // the same id and the container is shown.
        bShowBannerAD = XApp.getInstance().getAppConfig().isShowDetilBannerAd();
        if (!bShowBannerAD) {
            vAdRoot.setVisibility(View.GONE);
        } else {
            //显示广告
            mAdView = (XFBanner) findViewById(R.id.adView);
            vAdRoot.setVisibility(View.VISIBLE);
        }
    }

}
