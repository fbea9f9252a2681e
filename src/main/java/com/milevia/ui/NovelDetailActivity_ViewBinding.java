/*
 * Wires NovelDetailActivity's view fields and click handlers to a view tree, which defaults to the
 * window's decor view. The constructor looks up each required view by id and assigns it to a field
 * on the activity. For five clickable views it installs a DebouncingOnClickListener that forwards
 * to onRefresh, download, moreBrief or doRead, and it keeps those views here so that unbind can
 * detach their listeners. unbind nulls every field and listener and then calls the base class; a
 * second call throws because target has already been cleared.
 */
package com.milevia.ui;

import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.base.BaseFragmentActivity_ViewBinding;
import com.nex3z.flowlayout.FlowLayout;
import com.milevia.reader.R;
import com.milevia.store.SimpleBookItemView;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.mx.ad.v2.XFBannerV2;

public class NovelDetailActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
    /**
     * Non-null from construction until unbind, which uses it to detect a repeated call.
     */
    private NovelDetailActivity target;
    /**
     * Views that were given click listeners, kept so unbind can remove them; some of them have no
     * field of their own on the activity.
     */
    private View ivRefreshView;
    private View btnDownloadView;
    private View txtRefreshView;
    private View txtBriefMoreView;
    private View btnReadView;

    @UiThread
    public NovelDetailActivity_ViewBinding(NovelDetailActivity target) {
        // Uses the whole window as the lookup root, so ids anywhere in the activity's layout are
        // found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public NovelDetailActivity_ViewBinding(NovelDetailActivity target, View source) {
        // Passes the same target and root to the base binding before this class assigns its own
        // fields.
        super(target, source);
        this.target = target;
        // Each required lookup throws if the id is absent or the view has the wrong type, so a
        // layout that drops one of these ids fails here at bind time.
        target.txtUpdateDate = Utils.findRequiredViewAsType(source, R.id.txt_update_time, "field 'txtUpdateDate'", TextView.class);
        target.txtName = Utils.findRequiredViewAsType(source, R.id.txt_name, "field 'txtName'", TextView.class);
        target.txtBrief = Utils.findRequiredViewAsType(source, R.id.txt_brief, "field 'txtBrief'", TextView.class);
        target.txtAuthor = Utils.findRequiredViewAsType(source, R.id.txt_author, "field 'txtAuthor'", TextView.class);
        target.txtWords = Utils.findRequiredViewAsType(source, R.id.txt_words, "field 'txtWords'", TextView.class);
        target.txtWordsHint = Utils.findRequiredViewAsType(source, R.id.txt_hint_words, "field 'txtWordsHint'", TextView.class);
        target.txtOther = Utils.findRequiredViewAsType(source, R.id.txt_other, "field 'txtOther'", TextView.class);
        target.txtOther1 = Utils.findRequiredViewAsType(source, R.id.txt_other2, "field 'txtOther1'", TextView.class);
        target.ivCover = Utils.findRequiredViewAsType(source, R.id.iv_cover, "field 'ivCover'", ImageView.class);
        View view;
        // iv_refresh is both a field and a click target: the view is fetched once, cast for the
        // field, stored for unbind and then given its listener.
        view = Utils.findRequiredView(source, R.id.iv_refresh, "field 'ivRefresh' and method 'onRefresh'");
        target.ivRefresh = Utils.castView(view, R.id.iv_refresh, "field 'ivRefresh'", ImageView.class);
        ivRefreshView = view;
        // DebouncingOnClickListener ignores clicks that arrive in quick succession, so a double
        // tap does not call onRefresh twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRefresh(p0);
            }
        });
        target.vContent = Utils.findRequiredViewAsType(source, R.id.v_content, "field 'vContent'", SmartRefreshLayout.class);
        view = Utils.findRequiredView(source, R.id.btn_download, "field 'txtDownlad' and method 'download'");
        target.txtDownlad = Utils.castView(view, R.id.btn_download, "field 'txtDownlad'", TextView.class);
        btnDownloadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // Unlike the other handlers, download takes no argument, so the clicked view is
                // not passed on.
                target.download();
            }
        });
        target.ivBookWriteStatusTip = Utils.findRequiredViewAsType(source, R.id.iv_book_status, "field 'ivBookWriteStatusTip'", ImageView.class);
        // The lookups that give no type leave their fields as plain View.
        target.vRecommend = Utils.findRequiredView(source, R.id.v_recommend, "field 'vRecommend'");
        target.vBookInfo = Utils.findRequiredView(source, R.id.v_book_info, "field 'vBookInfo'");
        target.scrollView = Utils.findRequiredViewAsType(source, R.id.v_scrollview, "field 'scrollView'", ScrollView.class);
        target.recommendLoadingView = Utils.findRequiredView(source, R.id.v_recommend_loading, "field 'recommendLoadingView'");
        target.recommendContent = Utils.findRequiredView(source, R.id.v_recommend_content, "field 'recommendContent'");
        target.tagFlowLayout = Utils.findRequiredViewAsType(source, R.id.v_flowlayout, "field 'tagFlowLayout'", FlowLayout.class);
        // Three separate SimpleBookItemView slots, with ids ss_base_book_1 to ss_base_book_3.
        target.gameHyhBook1 = Utils.findRequiredViewAsType(source, R.id.ss_base_book_1, "field 'gameHyhBook1'", SimpleBookItemView.class);
        target.gameHyhBook2 = Utils.findRequiredViewAsType(source, R.id.ss_base_book_2, "field 'gameHyhBook2'", SimpleBookItemView.class);
        target.gameHyhBook3 = Utils.findRequiredViewAsType(source, R.id.ss_base_book_3, "field 'gameHyhBook3'", SimpleBookItemView.class);
        target.vRecommendTitle = Utils.findRequiredView(source, R.id.v_recommend_title, "field 'vRecommendTitle'");
        target.mAdView = Utils.findRequiredViewAsType(source, R.id.adView, "field 'mAdView'", XFBannerV2.class);
        // txt_refresh has no field of its own; it shares onRefresh with iv_refresh, so both views
        // trigger the same handler.
        view = Utils.findRequiredView(source, R.id.txt_refresh, "method 'onRefresh'");
        txtRefreshView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onRefresh(p0);
            }
        });
        // moreBrief and doRead receive the clicked view, as onRefresh does.
        view = Utils.findRequiredView(source, R.id.txt_brief_more, "method 'moreBrief'");
        txtBriefMoreView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.moreBrief(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.btn_read, "method 'doRead'");
        btnReadView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.doRead(p0);
            }
        });
    }

    @Override
    public void unbind() {
        NovelDetailActivity target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        // Clearing target first makes any later unbind call fail at the check above.
        this.target = null;
        target.txtUpdateDate = null;
        target.txtName = null;
        target.txtBrief = null;
        target.txtAuthor = null;
        target.txtWords = null;
        target.txtWordsHint = null;
        target.txtOther = null;
        target.txtOther1 = null;
        target.ivCover = null;
        target.ivRefresh = null;
        target.vContent = null;
        target.txtDownlad = null;
        target.ivBookWriteStatusTip = null;
        target.vRecommend = null;
        target.vBookInfo = null;
        target.scrollView = null;
        target.recommendLoadingView = null;
        target.recommendContent = null;
        target.tagFlowLayout = null;
        target.gameHyhBook1 = null;
        target.gameHyhBook2 = null;
        target.gameHyhBook3 = null;
        target.vRecommendTitle = null;
        target.mAdView = null;
        // Listeners are removed before the stored views are released, so later clicks no longer
        // reach the activity.
        ivRefreshView.setOnClickListener(null);
        ivRefreshView = null;
        btnDownloadView.setOnClickListener(null);
        btnDownloadView = null;
        txtRefreshView.setOnClickListener(null);
        txtRefreshView = null;
        txtBriefMoreView.setOnClickListener(null);
        txtBriefMoreView = null;
        btnReadView.setOnClickListener(null);
        btnReadView = null;
        // Base unbinding runs last, after this class has cleared its own references.
        super.unbind();
    }
}
