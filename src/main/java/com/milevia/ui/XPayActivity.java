/*
 * Lists the SKUs that can be bought and starts a Google Play purchase for the tapped one. On start
 * it shows the config cached in XApp at once, then fetches a fresh one through AppRepo, stores it
 * back in XApp and redraws; pull-to-refresh and refresh() repeat that fetch. skuItems is the one
 * list the adapter reads, and showSkus replaces it whole. The pay helper is built and inited in
 * initData before any purchase can pass buy's check, and onDestroy releases both the helper and
 * the repository.
 */
package com.milevia.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.BindView;

import com.android.billingclient.api.SkuDetails;
import com.app.base.BaseFragmentActivity;
import com.app.base.libs.repo.BaseRepository;
import com.app.base.libs.repo.ThrowableWithReqId;
import com.app.base.vo.SkuConfig;
import com.app.base.vo.SkuItem;
import com.milevia.pay.GPPayHelper;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.um.UMEvt;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.ToastUtil;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * VIP / remove-ads purchase list. The SKUs come from the backend's skus.conf (AppRepo.skuList,
 * the last copy kept in XApp is shown first); tapping one buys it through Google Play, the same
 * way PayActivity does: ids containing "_sub_" are subscriptions, the rest in-app items.
 * Prices are the config's, in cents.
 */
public class XPayActivity extends BaseFragmentActivity implements GPPayHelper.onGPHelperListener {

    /**
     * The intent carries no extras. CLEAR_TOP removes any activities stacked above a running
     * instance of this screen.
     */
    public static Intent InstanceForSub(Context context) {
        Intent intent = new Intent(context, XPayActivity.class);
        // Callers pass the application context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    @BindView(R.id.recyclerView)
    RecyclerView recyclerView;
    @BindView(R.id.refreshLayout)
    SmartRefreshLayout smartRefreshLayout;

    /**
     * Only showSkus changes this list. Whether it is empty decides if the loading and error pages
     * may cover the screen.
     */
    private final List<SkuItem> skuItems = new ArrayList<>();
    private final SkuAdapter adapter = new SkuAdapter();
    private AppRepo appRepo;
    private GPPayHelper payHelper;

    /**
     * An item with a null id is bought as an in-app item. For example, "vip_sub_month" is a
     * subscription and "noads" is not.
     */
    private static boolean isSubs(SkuItem item) {
        return item.getId() != null && item.getId().contains("_sub_");
    }

    @Override
    public int getViewResId() {
        return R.layout.act_xpay;
    }

    @Override
    public void initView() {
        mTitleBar.setMiddleText("VIP会员");
        mTitleBar.setLeftImageViewOnClickListener(v -> finish());
        mTitleBar.hideRightView();
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        smartRefreshLayout.setEnableLoadMore(false);
        // Pulling down reloads the whole list; load-more is off because the config arrives as one
        // page.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> loadSkus());
    }

    @Override
    public void initData() {
        appRepo = new AppRepo();
        payHelper = GPPayHelper.build(this);
        payHelper.init(this);
        // Runs before loadSkus so that, with a cached config, skuItems is already filled and
        // loadSkus skips the full-screen loading page. A null cache is ignored by showSkus.
        showSkus(XApp.getInstance().getSkuConfig());
        loadSkus();
    }

    @Override
    public void refresh() {
        loadSkus();
    }

    private void loadSkus() {
        // With rows already shown, the refresh header is the only sign of loading.
        if (skuItems.isEmpty()) {
            setErrorViewEnable(false, false);
            setLoadViewEnable(true, false);
        }
        appRepo.skuList(new BaseRepository.CommonCallback<SkuConfig>() {
            @Override
            public void onLoaded(SkuConfig config) {
                // The next opening of the screen shows this config straight away.
                XApp.getInstance().setSkuConfig(config);
                setLoadViewEnable(false, false);
                // Both outcomes call finishRefresh, so the pull header stops whether the load came
                // from a pull or from initData.
                smartRefreshLayout.finishRefresh();
                showSkus(config);
            }

            @Override
            public void onError(ThrowableWithReqId t) {
                setLoadViewEnable(false, false);
                smartRefreshLayout.finishRefresh();
                // Keeps a list shown from the cached config; the error page only replaces an
                // empty screen.
                if (skuItems.isEmpty()) {
                    setErrorViewEnable(true, false);
                }
            }
        });
    }

    private void showSkus(SkuConfig config) {
        // A null config or list leaves the current rows untouched, so a bad response does not wipe
        // the cached ones.
        if (config == null || config.getSkuList() == null) {
            return;
        }
        skuItems.clear();
        skuItems.addAll(config.getSkuList());
        // Ascending by sort value: sorts 3, 1, 2 give the order 1, 2, 3. Collections.sort is
        // stable, so equal values keep the config's order.
        Collections.sort(skuItems, (a, b) -> Integer.compare(a.getSort(), b.getSort()));
        adapter.notifyDataSetChanged();
    }

    private void buy(SkuItem item) {
        // Covers taps that come before billing setup has finished, and any after onDestroy has set
        // payHelper to null.
        if (payHelper == null || !payHelper.isInited()) {
            ToastUtil.showToast("支付环境初始化中，请稍后再试");
            return;
        }
        Map<String, Object> map = new HashMap<>();
        map.put("sku", item.getId());
        UMEvt.logEvent("evt_user_xpay_click", map);
        if (isSubs(item)) {
            payHelper.purchaseSubs(item.getId());
        } else {
            payHelper.purchaseInApp(item.getId());
        }
    }

    @Override
    public void onSetUpSuccess() {
        // Billing is ready; buy() checks payHelper.isInited() before each purchase.
    }

    @Override
    public void onGPSetupFailed(String msg) {
        // The toast is posted to the UI thread. An empty message falls back to the generic failure
        // text.
        runOnUiThread(() -> ToastUtil.showToast(TextUtils.isEmpty(msg) ? "抱歉，支付环境初始化失败" : msg));
        UMEvt.logEvent("evt_user_billing_init_failed");
    }

    @Override
    public void onQuerySuccess(String skuType, List<SkuDetails> listSku) {
        // This screen sends no SKU query; it lists the config's SKUs.
    }

    @Override
    public void onQueryFailed() {
        // This screen sends no SKU query.
    }

    @Override
    public void onPurchaseFailed() {
        runOnUiThread(() -> ToastUtil.showToast("支付失败"));
        UMEvt.logEvent("evt_user_pay_failed");
    }

    @Override
    protected void onDestroy() {
        // Both fields are nulled after release, so buy's null check stops purchases after destroy.
        if (payHelper != null) {
            payHelper.destroy();
        }
        payHelper = null;
        if (appRepo != null) {
            appRepo.clean();
        }
        appRepo = null;
        super.onDestroy();
    }

    private class SkuAdapter extends RecyclerView.Adapter<SkuViewHolder> {
        @NonNull
        @Override
        public SkuViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.xpay_sku_item_view, parent, false);
            return new SkuViewHolder(view);
        }

        @Override
        public void onBindViewHolder(@NonNull SkuViewHolder holder, int position) {
            holder.bind(skuItems.get(position));
        }

        @Override
        public int getItemCount() {
            return skuItems.size();
        }
    }

    private class SkuViewHolder extends RecyclerView.ViewHolder {
        final TextView txtTitle;
        final TextView txtBrief;
        final TextView txtPrice;
        final TextView txtOriginalPrice;

        SkuViewHolder(View itemView) {
            super(itemView);
            txtTitle = itemView.findViewById(R.id.txt_title);
            txtBrief = itemView.findViewById(R.id.txt_brief);
            txtPrice = itemView.findViewById(R.id.txt_price);
            txtOriginalPrice = itemView.findViewById(R.id.txt_original_price);
            // Set once per holder; bind never clears it, so it survives reuse.
            txtOriginalPrice.setPaintFlags(txtOriginalPrice.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
        }

        void bind(SkuItem item) {
            XMViewUtil.setText(txtTitle, item.getTitle());
            XMViewUtil.setText(txtBrief, item.getBrief());
            // Prices are in cents: 1299 shows as "12.99". The format uses the default locale, so
            // the decimal separator can be a comma.
            txtPrice.setText(String.format("%.2f", item.getPrice() / 100f));
            // A higher original price is shown struck through.
            boolean showOriginal = item.getOriginalPrice() > item.getPrice();
            // GONE unless it is higher, so a reused row cannot keep the previous item's old price.
            // With original 1999 and price 1299, "19.99" appears struck through.
            txtOriginalPrice.setVisibility(showOriginal ? View.VISIBLE : View.GONE);
            if (showOriginal) {
                txtOriginalPrice.setText(String.format("%.2f", item.getOriginalPrice() / 100f));
            }
            // Selected state is reset on every bind, so only top-flagged items get the selected
            // styling.
            itemView.setSelected(item.isTopFlag());
            // The listener is replaced on each bind, so a recycled row buys the item it now shows.
            itemView.setOnClickListener(v -> buy(item));
        }
    }
}
