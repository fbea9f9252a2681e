/*
 * Builds the store tab's recommendation page from one HomeDataV3 object: up to four ranking tiles,
 * a rotating banner, and seven book sections with three, three, five, three, three, six and six
 * slots. initData fills the page from cached home data only. reload fetches fresh data through
 * AppRepo, stores it in ACache under "homedatav3", and falls back to the cache when the fetch
 * yields nothing. Both paths end in setData, which fills every section. Subscriptions live in
 * mDisposables until onDestroyView clears them.
 */
package com.milevia.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;

import com.app.base.BaseFragment;
import com.app.base.PApp;
import com.app.base.api.XRecData;
import com.app.base.bb.HomeDataV3;
import com.app.base.js.UriHelper;
import com.app.base.rx2.EmptyObserver;
import com.app.base.rx2.RxUtil;
import com.app.base.utils.ListUtil;
import com.app.base.view.AutoRollViewPager2;
import com.app.base.vo.ListBook;
import com.milevia.ad.AdHelper;
import com.milevia.reader.R;
import com.milevia.service.AppRepo;
import com.milevia.ui.XApp;
import com.milevia.widget.XMViewUtil;
import com.milevia.xw.ui.util.ACache;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.List;

import org.mx.ad.v2.XFBannerV2;

public class Tab2StoreTJFragment extends BaseFragment {

    /**
     * ButterKnife binds each annotated field to the view with the matching R.id. setData and the
     * setDataN methods dereference these fields without null checks, so they must be bound before
     * any data arrives.
     */
    @BindView(R.id.pull_refresh_list)
    SmartRefreshLayout refreshLayout;
    @BindView(R.id.banner)
    AutoRollViewPager2 bannerView;
    @BindView(R.id.v_rank_top1)
    View vTop1;
    @BindView(R.id.iv_rank_top1)
    public ImageView ivRankTop1;
    @BindView(R.id.txt_top1)
    public TextView txtTop1;
    @BindView(R.id.v_rank_top2)
    View vTop2;
    @BindView(R.id.iv_rank_top2)
    public ImageView ivRankTop2;
    @BindView(R.id.txt_top2)
    public TextView txtTop2;
    @BindView(R.id.v_rank_top3)
    View vTop3;
    @BindView(R.id.iv_rank_top3)
    public ImageView ivRankTop3;
    @BindView(R.id.txt_top3)
    public TextView txtTop3;
    @BindView(R.id.v_rank_top4)
    View vTop4;
    @BindView(R.id.iv_rank_top4)
    public ImageView ivRankTop4;
    @BindView(R.id.txt_top4)
    public TextView txtTop4;
    /**
     * Heading of the ranking block; setData fills it from getRankTitle before the four tiles.
     */
    @BindView(R.id.txt_rank_title)
    public TextView txtRankTitle;

    /**
     * Section 1 header and its "more" link. The three SimpleBookItemView slots below take the
     * first three books of getData1.
     */
    @BindView(R.id.txt_top1_title)
    public TextView txtTop1Title;
    @BindView(R.id.txt_more_1)
    public TextView txtMore1;
    @BindView(R.id.s_base_book_1)
    public SimpleBookItemView s1BaseBook1;
    @BindView(R.id.s_base_book_2)
    public SimpleBookItemView s1BaseBook2;
    @BindView(R.id.s_base_book_3)
    public SimpleBookItemView s1BaseBook3;
    @BindView(R.id.txt_top2_title)
    public TextView txtTop2Title;
    @BindView(R.id.txt_more_2)
    public TextView txtMore2;
    @BindView(R.id.s2_base_book_1)
    public SimpleBookItemView s2BaseBook1;
    @BindView(R.id.s2_base_book_2)
    public SimpleBookItemView s2BaseBook2;
    @BindView(R.id.s2_base_book_3)
    public SimpleBookItemView s2BaseBook3;
    @BindView(R.id.txt_top3_title)
    public TextView txtTop3Title;
    @BindView(R.id.txt_more_3)
    public TextView txtMore3;
    /**
     * Section 3 uses five BaseBookItemView slots, unlike the three SimpleBookItemView slots of
     * sections 1, 2, 4 and 5.
     */
    @BindView(R.id.s3_base_book_1)
    public BaseBookItemView s3BaseBook1;
    @BindView(R.id.s3_base_book_2)
    public BaseBookItemView s3BaseBook2;
    @BindView(R.id.s3_base_book_3)
    public BaseBookItemView s3BaseBook3;
    @BindView(R.id.s3_base_book_4)
    public BaseBookItemView s3BaseBook4;
    @BindView(R.id.s3_base_book_5)
    public BaseBookItemView s3BaseBook5;
    @BindView(R.id.txt_top4_title)
    public TextView txtTop4Title;
    @BindView(R.id.txt_more_4)
    public TextView txtMore4;
    @BindView(R.id.s4_base_book_1)
    public SimpleBookItemView s4BaseBook1;
    @BindView(R.id.s4_base_book_2)
    public SimpleBookItemView s4BaseBook2;
    @BindView(R.id.s4_base_book_3)
    public SimpleBookItemView s4BaseBook3;
    @BindView(R.id.txt_top5_title)
    public TextView txtTop5Title;
    @BindView(R.id.txt_more_5)
    public TextView txtMore5;
    @BindView(R.id.s5_base_book_1)
    public SimpleBookItemView s5BaseBook1;
    @BindView(R.id.s5_base_book_2)
    public SimpleBookItemView s5BaseBook2;
    @BindView(R.id.s5_base_book_3)
    public SimpleBookItemView s5BaseBook3;
    @BindView(R.id.txt_top6_title)
    public TextView txtTop6Title;
    @BindView(R.id.txt_more_6)
    public TextView txtMore6;
    /**
     * Sections 6 and 7 each have six BaseBookItemView slots, the largest sections on the page.
     */
    @BindView(R.id.s6_base_book_1)
    public BaseBookItemView s6BaseBook1;
    @BindView(R.id.s6_base_book_2)
    public BaseBookItemView s6BaseBook2;
    @BindView(R.id.s6_base_book_3)
    public BaseBookItemView s6BaseBook3;
    @BindView(R.id.s6_base_book_4)
    public BaseBookItemView s6BaseBook4;
    @BindView(R.id.s6_base_book_5)
    public BaseBookItemView s6BaseBook5;
    @BindView(R.id.s6_base_book_6)
    public BaseBookItemView s6BaseBook6;
    @BindView(R.id.txt_top7_title)
    public TextView txtTop7Title;
    @BindView(R.id.txt_more_7)
    public TextView txtMore7;
    @BindView(R.id.s7_base_book_1)
    public BaseBookItemView s7BaseBook1;
    @BindView(R.id.s7_base_book_2)
    public BaseBookItemView s7BaseBook2;
    @BindView(R.id.s7_base_book_3)
    public BaseBookItemView s7BaseBook3;
    @BindView(R.id.s7_base_book_4)
    public BaseBookItemView s7BaseBook4;
    @BindView(R.id.s7_base_book_5)
    public BaseBookItemView s7BaseBook5;
    @BindView(R.id.s7_base_book_6)
    public BaseBookItemView s7BaseBook6;

    /**
     * Ad banner inside adContainer. The onNext handlers call loadData on it only when AdHelper
     * allows the common list ad; otherwise the whole container is GONE.
     */
    @BindView(R.id.adView)
    XFBannerV2 bannerV2;
    @BindView(R.id.ad_container)
    View adContainer;

    /**
     * Created in initView and released with clean() in onDestroy. reload builds its own AppRepo
     * for each fetch instead of using this field.
     */
    AppRepo appRepo;
    /**
     * Last non-null data passed to setData. In this class it is read only to get the banner, right
     * after being assigned.
     */
    private HomeDataV3 mHomeData;
    /**
     * Every subscription from initData and reload is added here in onSubscribe. clear() disposes
     * them but leaves the container usable, so a recreated view can subscribe again.
     */
    private final CompositeDisposable mDisposables = new CompositeDisposable();

    /**
     * Single entry point for showing a result, and the only place the refresh header is finished.
     * It is called with null on errors, which shows the error view and leaves the old content
     * untouched.
     */
    private void setData(HomeDataV3 data) {
        // Loading is over whether the data is good or not, so the loading view is hidden before
        // the null check.
        setLoadViewEnable(false, false);
        // A delay of 0 ends the pull-to-refresh animation at once. This matters because reload may
        // have been started by a pull.
        refreshLayout.finishRefresh(0);
        // Load-more is never used on this page, so the footer is put into its no-more-data state
        // on every result.
        refreshLayout.finishLoadMoreWithNoMoreData();
        if (data == null) {
            setErrorViewEnable(true, false);
            return;
        }
        mHomeData = data;
        // The rank list is copied so remove(0) below does not empty the list held by data.
        // getRankLists must not return null here, because the ArrayList copy constructor throws on
        // null.
        List<HomeDataV3.RankDoc> docList = new ArrayList<>(data.getRankLists());
        XMViewUtil.setText(txtRankTitle, data.getRankTitle());
        //排行榜
        if (!docList.isEmpty()) {
            // Each tile takes the next remaining doc. With two rank docs, tiles 1 and 2 are filled
            // and shown, while tiles 3 and 4 fall to the else branches and become GONE.
            vTop1.setVisibility(View.VISIBLE);
            HomeDataV3.RankDoc doc = docList.remove(0);
            XMViewUtil.setText(txtTop1, doc.getTitle());
            XMViewUtil.setCoverData(ivRankTop1, doc.getCover(), R.drawable.default_banner);
            // The lambda captures this block's own doc, so each tile opens its own URI. Every
            // listener passes the same "tj" string to UriHelper.openUri.
            vTop1.setOnClickListener(v->{
                UriHelper.openUri(getActivity(),doc.getUri(),"tj");
            });
        } else vTop1.setVisibility(View.GONE);
        if (!docList.isEmpty()) {
            vTop2.setVisibility(View.VISIBLE);
            HomeDataV3.RankDoc doc = docList.remove(0);
            XMViewUtil.setText(txtTop2, doc.getTitle());
            XMViewUtil.setCoverData(ivRankTop2, doc.getCover(), R.drawable.default_banner);
            vTop2.setOnClickListener(v->{
                UriHelper.openUri(getActivity(),doc.getUri(),"tj");
            });
        } else vTop2.setVisibility(View.GONE);
        if (!docList.isEmpty()) {
            vTop3.setVisibility(View.VISIBLE);
            HomeDataV3.RankDoc doc = docList.remove(0);
            XMViewUtil.setText(txtTop3, doc.getTitle());
            XMViewUtil.setCoverData(ivRankTop3, doc.getCover(), R.drawable.default_banner);
            vTop3.setOnClickListener(v->{
                UriHelper.openUri(getActivity(),doc.getUri(),"tj");
            });
        } else vTop3.setVisibility(View.GONE);
        if (!docList.isEmpty()) {
            vTop4.setVisibility(View.VISIBLE);
            HomeDataV3.RankDoc doc = docList.remove(0);
            XMViewUtil.setText(txtTop4, doc.getTitle());
            XMViewUtil.setCoverData(ivRankTop4, doc.getCover(), R.drawable.default_banner);
            // Tile 4 uses an anonymous class instead of a lambda, but behaves the same way as
            // tiles 1 to 3.
            vTop4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    UriHelper.openUri(getActivity(),doc.getUri(),"tj");
                }
            });
        } else vTop4.setVisibility(View.GONE);
        //banner
        XRecData bannerData = mHomeData.getBanner();
        // A banner with no data is made INVISIBLE rather than GONE, so it still takes up its space
        // in the layout.
        if (bannerData != null && bannerData.hasData()) {
            bannerView.setVisibility(View.VISIBLE);
            bannerView.bind(bannerData);
        } else bannerView.setVisibility(View.INVISIBLE);

        // All seven sections are filled from the same data object, in page order.
        setData1(data);
        setData2(data);
        setData3(data);
        setData4(data);
        setData5(data);
        setData6(data);
        setData7(data);
    }

    /**
     * Sets the section 1 heading and "more" text, then fills up to three slots. Any books beyond
     * the third are ignored, and unfilled slots are hidden.
     */
    private void setData1(HomeDataV3 data){
        XMViewUtil.setText(txtTop1Title, data.getTitle1());
        XMViewUtil.setText(txtMore1, data.getMoreTitle1());
        // This replaces any listener set by an earlier call. The click reads getUri1 from the data
        // given to the latest call.
        txtMore1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriHelper.openUri(getActivity(), data.getUri1(), "tj");
            }
        });
        // The list is copied so the reordering by ListUtil.randList and the remove(0) calls never
        // reach data's own list. getData1 must not be null.
        List<ListBook> docList = new ArrayList<>(data.getData1());
        ListUtil.randList(docList);
        ListBook book1 = null;
        ListBook book2 = null;
        ListBook book3 = null;
        // Each remove(0) runs only while books remain. With two books, book1 and book2 are set and
        // book3 stays null.
        if (!docList.isEmpty()) book1 = docList.remove(0);
        if (!docList.isEmpty()) book2 = docList.remove(0);
        if (!docList.isEmpty()) book3 = docList.remove(0);
        // A null book hides its slot with GONE. A later call with more books makes the slot
        // VISIBLE again, so the slots always match the latest data.
        if (book1 != null) {
            s1BaseBook1.setVisibility(View.VISIBLE);
            s1BaseBook1.setData(book1);
        } else s1BaseBook1.setVisibility(View.GONE);
        if (book2 != null) {
            s1BaseBook2.setVisibility(View.VISIBLE);
            s1BaseBook2.setData(book2);
        } else s1BaseBook2.setVisibility(View.GONE);
        if (book3 != null) {
            s1BaseBook3.setVisibility(View.VISIBLE);
            s1BaseBook3.setData(book3);
        } else s1BaseBook3.setVisibility(View.GONE);
    }

    /**
     * Section 2 follows the same steps as section 1 with getTitle2, getMoreTitle2, getUri2,
     * getData2 and the s2 slots.
     */
    private void setData2(HomeDataV3 data){
        XMViewUtil.setText(txtTop2Title, data.getTitle2());
        XMViewUtil.setText(txtMore2, data.getMoreTitle2());
        txtMore2.setOnClickListener(v -> {
            UriHelper.openUri(getActivity(), data.getUri2(),"tj");
        });
        // The copy keeps the remove(0) calls and the randList reordering away from data's list.
        List<ListBook> docList = new ArrayList<>(data.getData2());
        ListUtil.randList(docList);
        ListBook book1 = null;
        ListBook book2 = null;
        ListBook book3 = null;
        if (!docList.isEmpty()) book1 = docList.remove(0);
        if (!docList.isEmpty()) book2 = docList.remove(0);
        if (!docList.isEmpty()) book3 = docList.remove(0);
        if (book1 != null) {
            s2BaseBook1.setVisibility(View.VISIBLE);
            s2BaseBook1.setData(book1);
        } else s2BaseBook1.setVisibility(View.GONE);
        if (book2 != null) {
            s2BaseBook2.setVisibility(View.VISIBLE);
            s2BaseBook2.setData(book2);
        } else s2BaseBook2.setVisibility(View.GONE);
        if (book3 != null) {
            s2BaseBook3.setVisibility(View.VISIBLE);
            s2BaseBook3.setData(book3);
        } else s2BaseBook3.setVisibility(View.GONE);
    }

    /**
     * Section 3 works like section 1 but fills five BaseBookItemView slots. With seven books, only
     * the first five after randList are shown.
     */
    private void setData3(HomeDataV3 data){
        XMViewUtil.setText(txtTop3Title, data.getTitle3());
        XMViewUtil.setText(txtMore3, data.getMoreTitle3());
        txtMore3.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriHelper.openUri(getActivity(), data.getUri3(), "tj");
            }
        });
        // The copy keeps data's list intact. getData3 must not be null.
        List<ListBook> docList = new ArrayList<>(data.getData3());
        ListUtil.randList(docList);
        ListBook book1 = null;
        ListBook book2 = null;
        ListBook book3 = null;
        ListBook book4 = null;
        ListBook book5 = null;
        // Slots are filled in order until the list runs out. With three books, book4 and book5
        // stay null and slots 4 and 5 become GONE.
        if (!docList.isEmpty()) book1 = docList.remove(0);
        if (!docList.isEmpty()) book2 = docList.remove(0);
        if (!docList.isEmpty()) book3 = docList.remove(0);
        if (!docList.isEmpty()) book4 = docList.remove(0);
        if (!docList.isEmpty()) book5 = docList.remove(0);
        if (book1 != null) {
            s3BaseBook1.setVisibility(View.VISIBLE);
            s3BaseBook1.setData(book1);
        } else s3BaseBook1.setVisibility(View.GONE);
        if (book2 != null) {
            s3BaseBook2.setVisibility(View.VISIBLE);
            s3BaseBook2.setData(book2);
        } else s3BaseBook2.setVisibility(View.GONE);
        if (book3 != null) {
            s3BaseBook3.setVisibility(View.VISIBLE);
            s3BaseBook3.setData(book3);
        } else s3BaseBook3.setVisibility(View.GONE);
        if (book4 != null) {
            s3BaseBook4.setVisibility(View.VISIBLE);
            s3BaseBook4.setData(book4);
        } else s3BaseBook4.setVisibility(View.GONE);
        if (book5 != null) {
            s3BaseBook5.setVisibility(View.VISIBLE);
            s3BaseBook5.setData(book5);
        } else s3BaseBook5.setVisibility(View.GONE);
    }

    /**
     * Section 4 is the three-slot case again, using getData4 and the s4 slots.
     */
    private void setData4(HomeDataV3 data){
        XMViewUtil.setText(txtTop4Title, data.getTitle4());
        XMViewUtil.setText(txtMore4, data.getMoreTitle4());
        txtMore4.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriHelper.openUri(getActivity(), data.getUri4(), "tj");
            }
        });
        // This copy is the list that gets reordered and drained, not the one in data.
        List<ListBook> docList = new ArrayList<>(data.getData4());
        ListUtil.randList(docList);
        ListBook book1 = null;
        ListBook book2 = null;
        ListBook book3 = null;
        if (!docList.isEmpty()) book1 = docList.remove(0);
        if (!docList.isEmpty()) book2 = docList.remove(0);
        if (!docList.isEmpty()) book3 = docList.remove(0);
        if (book1 != null) {
            s4BaseBook1.setVisibility(View.VISIBLE);
            s4BaseBook1.setData(book1);
        } else s4BaseBook1.setVisibility(View.GONE);
        if (book2 != null) {
            s4BaseBook2.setVisibility(View.VISIBLE);
            s4BaseBook2.setData(book2);
        } else s4BaseBook2.setVisibility(View.GONE);
        if (book3 != null) {
            s4BaseBook3.setVisibility(View.VISIBLE);
            s4BaseBook3.setData(book3);
        } else s4BaseBook3.setVisibility(View.GONE);
    }

    /**
     * Section 5 is the three-slot case again, using getData5 and the s5 slots.
     */
    private void setData5(HomeDataV3 data){
        XMViewUtil.setText(txtTop5Title, data.getTitle5());
        XMViewUtil.setText(txtMore5, data.getMoreTitle5());
        txtMore5.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UriHelper.openUri(getActivity(), data.getUri5(), "tj");
            }
        });
        // The copy keeps data's own list unchanged.
        List<ListBook> docList = new ArrayList<>(data.getData5());
        ListUtil.randList(docList);
        ListBook book1 = null;
        ListBook book2 = null;
        ListBook book3 = null;
        if (!docList.isEmpty()) book1 = docList.remove(0);
        if (!docList.isEmpty()) book2 = docList.remove(0);
        if (!docList.isEmpty()) book3 = docList.remove(0);
        if (book1 != null) {
            s5BaseBook1.setVisibility(View.VISIBLE);
            s5BaseBook1.setData(book1);
        } else s5BaseBook1.setVisibility(View.GONE);
        if (book2 != null) {
            s5BaseBook2.setVisibility(View.VISIBLE);
            s5BaseBook2.setData(book2);
        } else s5BaseBook2.setVisibility(View.GONE);
        if (book3 != null) {
            s5BaseBook3.setVisibility(View.VISIBLE);
            s5BaseBook3.setData(book3);
        } else s5BaseBook3.setVisibility(View.GONE);
    }

    /**
     * Section 6 fills six BaseBookItemView slots. With zero books, all six slots become GONE while
     * the heading and "more" text are still set.
     */
    private void setData6(HomeDataV3 data){
        XMViewUtil.setText(txtTop6Title, data.getTitle6());
        XMViewUtil.setText(txtMore6, data.getMoreTitle6());
        txtMore6.setOnClickListener(v -> {
            UriHelper.openUri(getActivity(), data.getUri6(),"tj");
        });
        // The copy keeps data's own list unchanged. getData6 must not be null.
        List<ListBook> docList = new ArrayList<>(data.getData6());
        ListUtil.randList(docList);
        ListBook book1 = null;
        ListBook book2 = null;
        ListBook book3 = null;
        ListBook book4 = null;
        ListBook book5 = null;
        ListBook book6 = null;
        // Each book is drawn from the front of the reordered copy until it is empty.
        if (!docList.isEmpty()) book1 = docList.remove(0);
        if (!docList.isEmpty()) book2 = docList.remove(0);
        if (!docList.isEmpty()) book3 = docList.remove(0);
        if (!docList.isEmpty()) book4 = docList.remove(0);
        if (!docList.isEmpty()) book5 = docList.remove(0);
        if (!docList.isEmpty()) book6 = docList.remove(0);
        if (book1 != null) {
            s6BaseBook1.setVisibility(View.VISIBLE);
            s6BaseBook1.setData(book1);
        } else s6BaseBook1.setVisibility(View.GONE);
        if (book2 != null) {
            s6BaseBook2.setVisibility(View.VISIBLE);
            s6BaseBook2.setData(book2);
        } else s6BaseBook2.setVisibility(View.GONE);
        if (book3 != null) {
            s6BaseBook3.setVisibility(View.VISIBLE);
            s6BaseBook3.setData(book3);
        } else s6BaseBook3.setVisibility(View.GONE);
        if (book4 != null) {
            s6BaseBook4.setVisibility(View.VISIBLE);
            s6BaseBook4.setData(book4);
        } else s6BaseBook4.setVisibility(View.GONE);
        if (book5 != null) {
            s6BaseBook5.setVisibility(View.VISIBLE);
            s6BaseBook5.setData(book5);
        } else s6BaseBook5.setVisibility(View.GONE);
        if (book6 != null) {
            s6BaseBook6.setVisibility(View.VISIBLE);
            s6BaseBook6.setData(book6);
        } else s6BaseBook6.setVisibility(View.GONE);
    }

    /**
     * Section 7 repeats the six-slot pattern of section 6 with getData7 and the s7 slots.
     */
    private void setData7(HomeDataV3 data){
        XMViewUtil.setText(txtTop7Title, data.getTitle7());
        XMViewUtil.setText(txtMore7, data.getMoreTitle7());
        txtMore7.setOnClickListener(v -> {
            UriHelper.openUri(getActivity(), data.getUri7(),"tj");
        });
        // The copy keeps the reordering and removals local to this method.
        List<ListBook> docList = new ArrayList<>(data.getData7());
        ListUtil.randList(docList);
        ListBook book1 = null;
        ListBook book2 = null;
        ListBook book3 = null;
        ListBook book4 = null;
        ListBook book5 = null;
        ListBook book6 = null;
        // With eight books, six are shown and the last two are dropped.
        if (!docList.isEmpty()) book1 = docList.remove(0);
        if (!docList.isEmpty()) book2 = docList.remove(0);
        if (!docList.isEmpty()) book3 = docList.remove(0);
        if (!docList.isEmpty()) book4 = docList.remove(0);
        if (!docList.isEmpty()) book5 = docList.remove(0);
        if (!docList.isEmpty()) book6 = docList.remove(0);
        if (book1 != null) {
            s7BaseBook1.setVisibility(View.VISIBLE);
            s7BaseBook1.setData(book1);
        } else s7BaseBook1.setVisibility(View.GONE);
        if (book2 != null) {
            s7BaseBook2.setVisibility(View.VISIBLE);
            s7BaseBook2.setData(book2);
        } else s7BaseBook2.setVisibility(View.GONE);
        if (book3 != null) {
            s7BaseBook3.setVisibility(View.VISIBLE);
            s7BaseBook3.setData(book3);
        } else s7BaseBook3.setVisibility(View.GONE);
        if (book4 != null) {
            s7BaseBook4.setVisibility(View.VISIBLE);
            s7BaseBook4.setData(book4);
        } else s7BaseBook4.setVisibility(View.GONE);
        if (book5 != null) {
            s7BaseBook5.setVisibility(View.VISIBLE);
            s7BaseBook5.setData(book5);
        } else s7BaseBook5.setVisibility(View.GONE);
        if (book6 != null) {
            s7BaseBook6.setVisibility(View.VISIBLE);
            s7BaseBook6.setData(book6);
        } else s7BaseBook6.setVisibility(View.GONE);
    }

    /**
     * Supplies the layout that holds every view id bound above.
     */
    @Override
    public int getViewResId() {
        // Every field bound with @BindView must exist in this layout.
        return R.layout.fragment_tab2_jx;
    }

    /**
     * Page setup: no loading view and no title bar until initData turns loading on.
     */
    @Override
    public void initView() {
        appRepo = new AppRepo();
        setLoadViewEnable(false, false);
        setTitleBarEnable(false);
    }

    @Override
    public void initData() {
        setLoadViewEnable(true, false);

        // The emitter sends whatever loadCacheHomeDataV3 returns. If that is null, or an error
        // reaches onError, setData(null) shows the error view.
        RxUtil.<HomeDataV3>IO2Main(e -> {
            e.onNext(XApp.getInstance().loadCacheHomeDataV3());
        })
                .subscribe(new EmptyObserver<HomeDataV3>() {

                    @Override
                    public void onError(Throwable e) {
                        setData(null);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // The disposable is stored so onDestroyView can cancel a result that
                        // arrives after the view is gone.
                        mDisposables.add(d);
                        setLoadViewEnable(true, false);
                    }

                    @Override
                    public void onNext(HomeDataV3 strings) {
                        // Whether the ad container shows is checked again on each result, before
                        // the page content is filled.
                        if (AdHelper.Instance().isShowCommonListAd()) {
                            adContainer.setVisibility(View.VISIBLE);
                            bannerV2.loadData();
                        } else adContainer.setVisibility(View.GONE);
                        setData(strings);
                        // Pull-to-refresh is tied to reload only here, after a result arrives.
                        // Each result installs a new listener that replaces the old one.
                        refreshLayout.setOnRefreshListener(layout -> {
                            reload();
                        });
                        // Only pull-down refresh is used; load-more is turned off.
                        refreshLayout.setEnableLoadMore(false);
                    }
                });
    }

    /**
     * Refresh path: fetch from the network and cache the result, fall back to the cache, then show
     * the result through setData like initData does.
     */
    @Override
    public void reload() {
        setLoadViewEnable(true, false);

        RxUtil.<HomeDataV3>IO2Main(e -> {
            // data stays null if the fetch throws or returns null, which leads to the cache
            // fallback below.
            HomeDataV3 data = null;
            try {
                // A synchronous fetch inside the emitter lambda, so it blocks whichever thread
                // runs the lambda.
                data = new AppRepo().homeDataV3Sync();
                // Only non-null results are written, so a failed fetch never overwrites the last
                // good cache entry under "homedatav3".
                if (data != null) ACache.get(PApp.getApp()).put("homedatav3", data);
            } catch (Exception err) {
                // Fetch and cache errors are only printed, so a network failure reaches the cache
                // fallback instead of onError.
                err.printStackTrace();
            }
            // fall back to the cached home data when the network load fails
            if (data == null) data = XApp.getInstance().loadCacheHomeDataV3();
            // data can still be null here if both the fetch and the cache gave nothing. That case
            // ends on the error view.
            e.onNext(data);
        })
                .subscribe(new EmptyObserver<HomeDataV3>() {

                    @Override
                    public void onError(Throwable e) {
                        setData(null);
                    }

                    @Override
                    public void onSubscribe(Disposable d) {
                        // Each reload adds another disposable. All of them are cleared together in
                        // onDestroyView.
                        mDisposables.add(d);
                        setLoadViewEnable(true, false);
                    }

                    @Override
                    public void onNext(HomeDataV3 strings) {
                        // The ad container visibility and loadData call repeat on every refresh,
                        // the same as in initData.
                        if (AdHelper.Instance().isShowCommonListAd()) {
                            adContainer.setVisibility(View.VISIBLE);
                            bannerV2.loadData();
                        } else adContainer.setVisibility(View.GONE);
                        setData(strings);
                        // The listener is re-registered on every refresh, replacing the previous
                        // one, so a pull always calls reload again.
                        refreshLayout.setOnRefreshListener(layout -> {
                            reload();
                        });
                        refreshLayout.setEnableLoadMore(false);
                    }
                });
    }

    /**
     * Subscriptions are cleared before super tears down the view, so no pending result calls
     * setData on views that are gone.
     */
    @Override
    public void onDestroyView() {
        mDisposables.clear();
        super.onDestroyView();
    }

    /**
     * appRepo is released here rather than in onDestroyView because it is created in initView and
     * is not tied to data loading.
     */
    @Override
    public void onDestroy() {
        if (appRepo != null) appRepo.clean();
        // The field is nulled after clean(), so a second onDestroy passes the null check and does
        // not call clean() again.
        appRepo = null;
        super.onDestroy();
    }
}
