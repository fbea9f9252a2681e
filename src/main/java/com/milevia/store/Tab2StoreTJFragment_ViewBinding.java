/*
 * Connects the fields of Tab2StoreTJFragment to its layout, after the base binding has bound the
 * fields of the base class. Each field is looked up by id, and most lookups also check the view's
 * class. A missing id or a wrong class fails during construction with a message naming the field.
 * The bound views are: four top views with their texts and images, seven title and more pairs, a
 * refresh layout, a banner, seven numbered groups of book item views, and an ad container with its
 * banner. unbind() clears every one of these fields and then hands off to the base class.
 */
package com.milevia.store;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.Utils;

import com.app.base.BaseFragment_ViewBinding;
import com.app.base.view.AutoRollViewPager2;
import com.milevia.reader.R;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

import org.mx.ad.v2.XFBannerV2;

public class Tab2StoreTJFragment_ViewBinding extends BaseFragment_ViewBinding {
  private Tab2StoreTJFragment target;

  @UiThread
  public Tab2StoreTJFragment_ViewBinding(Tab2StoreTJFragment target, View source) {
    // The base constructor runs first, so the base class fields are bound before these. The base
    // binding holds its own reference to the target.
    super(target, source);

    // This copy is kept in the subclass type so that unbind can clear the subclass fields, which
    // the base binding cannot see.
    this.target = target;

    // These four are plain View lookups, so any view class with these ids is accepted.
    target.vTop1 = Utils.findRequiredView(source, R.id.v_rank_top1, "field 'vTop1'");
    target.vTop2 = Utils.findRequiredView(source, R.id.v_rank_top2, "field 'vTop2'");
    target.vTop3 = Utils.findRequiredView(source, R.id.v_rank_top3, "field 'vTop3'");
    target.vTop4 = Utils.findRequiredView(source, R.id.v_rank_top4, "field 'vTop4'");
    // Typed lookups cast the found view to the given class. If the layout holds a view of another
    // class under this id, construction throws an IllegalStateException naming the field.
    target.txtRankTitle = Utils.findRequiredViewAsType(source, R.id.txt_rank_title, "field 'txtRankTitle'", TextView.class);
    target.txtTop1 = Utils.findRequiredViewAsType(source, R.id.txt_top1, "field 'txtTop1'", TextView.class);
    target.txtTop2 = Utils.findRequiredViewAsType(source, R.id.txt_top2, "field 'txtTop2'", TextView.class);
    target.txtTop3 = Utils.findRequiredViewAsType(source, R.id.txt_top3, "field 'txtTop3'", TextView.class);
    target.txtTop4 = Utils.findRequiredViewAsType(source, R.id.txt_top4, "field 'txtTop4'", TextView.class);
    target.ivRankTop1 = Utils.findRequiredViewAsType(source, R.id.iv_rank_top1, "field 'ivRankTop1'", ImageView.class);
    target.ivRankTop2 = Utils.findRequiredViewAsType(source, R.id.iv_rank_top2, "field 'ivRankTop2'", ImageView.class);
    target.ivRankTop3 = Utils.findRequiredViewAsType(source, R.id.iv_rank_top3, "field 'ivRankTop3'", ImageView.class);
    target.ivRankTop4 = Utils.findRequiredViewAsType(source, R.id.iv_rank_top4, "field 'ivRankTop4'", ImageView.class);
    // Seven title and more pairs, bound in alternation for sections one to seven. Renaming either
    // id in the layout breaks the lookup here.
    target.txtTop1Title = Utils.findRequiredViewAsType(source, R.id.txt_top1_title, "field 'txtTop1Title'", TextView.class);
    target.txtMore1 = Utils.findRequiredViewAsType(source, R.id.txt_more_1, "field 'txtMore1'", TextView.class);
    target.txtTop2Title = Utils.findRequiredViewAsType(source, R.id.txt_top2_title, "field 'txtTop2Title'", TextView.class);
    target.txtMore2 = Utils.findRequiredViewAsType(source, R.id.txt_more_2, "field 'txtMore2'", TextView.class);
    target.txtTop3Title = Utils.findRequiredViewAsType(source, R.id.txt_top3_title, "field 'txtTop3Title'", TextView.class);
    target.txtMore3 = Utils.findRequiredViewAsType(source, R.id.txt_more_3, "field 'txtMore3'", TextView.class);
    target.txtTop4Title = Utils.findRequiredViewAsType(source, R.id.txt_top4_title, "field 'txtTop4Title'", TextView.class);
    target.txtMore4 = Utils.findRequiredViewAsType(source, R.id.txt_more_4, "field 'txtMore4'", TextView.class);
    target.txtTop5Title = Utils.findRequiredViewAsType(source, R.id.txt_top5_title, "field 'txtTop5Title'", TextView.class);
    target.txtMore5 = Utils.findRequiredViewAsType(source, R.id.txt_more_5, "field 'txtMore5'", TextView.class);
    target.txtTop6Title = Utils.findRequiredViewAsType(source, R.id.txt_top6_title, "field 'txtTop6Title'", TextView.class);
    target.txtMore6 = Utils.findRequiredViewAsType(source, R.id.txt_more_6, "field 'txtMore6'", TextView.class);
    target.txtTop7Title = Utils.findRequiredViewAsType(source, R.id.txt_top7_title, "field 'txtTop7Title'", TextView.class);
    target.txtMore7 = Utils.findRequiredViewAsType(source, R.id.txt_more_7, "field 'txtMore7'", TextView.class);
    // These field names differ from their ids: refreshLayout is bound from pull_refresh_list, and
    // bannerView from banner.
    target.refreshLayout = Utils.findRequiredViewAsType(source, R.id.pull_refresh_list, "field 'refreshLayout'", SmartRefreshLayout.class);
    target.bannerView = Utils.findRequiredViewAsType(source, R.id.banner, "field 'bannerView'", AutoRollViewPager2.class);
    // Groups 1, 2, 4 and 5 each hold three SimpleBookItemView. Group 3 holds five
    // BaseBookItemView, and groups 6 and 7 hold six each. That makes 29 book item views in total,
    // each of which must exist in the layout with its id.
    target.s1BaseBook1 = Utils.findRequiredViewAsType(source, R.id.s_base_book_1, "field 's1BaseBook1'", SimpleBookItemView.class);
    target.s1BaseBook2 = Utils.findRequiredViewAsType(source, R.id.s_base_book_2, "field 's1BaseBook2'", SimpleBookItemView.class);
    target.s1BaseBook3 = Utils.findRequiredViewAsType(source, R.id.s_base_book_3, "field 's1BaseBook3'", SimpleBookItemView.class);
    target.s2BaseBook1 = Utils.findRequiredViewAsType(source, R.id.s2_base_book_1, "field 's2BaseBook1'", SimpleBookItemView.class);
    target.s2BaseBook2 = Utils.findRequiredViewAsType(source, R.id.s2_base_book_2, "field 's2BaseBook2'", SimpleBookItemView.class);
    target.s2BaseBook3 = Utils.findRequiredViewAsType(source, R.id.s2_base_book_3, "field 's2BaseBook3'", SimpleBookItemView.class);
    // Group 3 uses BaseBookItemView rather than SimpleBookItemView, so a layout that swaps the
    // class fails the typed lookup.
    target.s3BaseBook1 = Utils.findRequiredViewAsType(source, R.id.s3_base_book_1, "field 's3BaseBook1'", BaseBookItemView.class);
    target.s3BaseBook2 = Utils.findRequiredViewAsType(source, R.id.s3_base_book_2, "field 's3BaseBook2'", BaseBookItemView.class);
    target.s3BaseBook3 = Utils.findRequiredViewAsType(source, R.id.s3_base_book_3, "field 's3BaseBook3'", BaseBookItemView.class);
    target.s3BaseBook4 = Utils.findRequiredViewAsType(source, R.id.s3_base_book_4, "field 's3BaseBook4'", BaseBookItemView.class);
    target.s3BaseBook5 = Utils.findRequiredViewAsType(source, R.id.s3_base_book_5, "field 's3BaseBook5'", BaseBookItemView.class);
    target.s4BaseBook1 = Utils.findRequiredViewAsType(source, R.id.s4_base_book_1, "field 's4BaseBook1'", SimpleBookItemView.class);
    target.s4BaseBook2 = Utils.findRequiredViewAsType(source, R.id.s4_base_book_2, "field 's4BaseBook2'", SimpleBookItemView.class);
    target.s4BaseBook3 = Utils.findRequiredViewAsType(source, R.id.s4_base_book_3, "field 's4BaseBook3'", SimpleBookItemView.class);
    target.s5BaseBook1 = Utils.findRequiredViewAsType(source, R.id.s5_base_book_1, "field 's5BaseBook1'", SimpleBookItemView.class);
    target.s5BaseBook2 = Utils.findRequiredViewAsType(source, R.id.s5_base_book_2, "field 's5BaseBook2'", SimpleBookItemView.class);
    target.s5BaseBook3 = Utils.findRequiredViewAsType(source, R.id.s5_base_book_3, "field 's5BaseBook3'", SimpleBookItemView.class);
    // Group 6 has six BaseBookItemView items, which is one more than group 3.
    target.s6BaseBook1 = Utils.findRequiredViewAsType(source, R.id.s6_base_book_1, "field 's6BaseBook1'", BaseBookItemView.class);
    target.s6BaseBook2 = Utils.findRequiredViewAsType(source, R.id.s6_base_book_2, "field 's6BaseBook2'", BaseBookItemView.class);
    target.s6BaseBook3 = Utils.findRequiredViewAsType(source, R.id.s6_base_book_3, "field 's6BaseBook3'", BaseBookItemView.class);
    target.s6BaseBook4 = Utils.findRequiredViewAsType(source, R.id.s6_base_book_4, "field 's6BaseBook4'", BaseBookItemView.class);
    target.s6BaseBook5 = Utils.findRequiredViewAsType(source, R.id.s6_base_book_5, "field 's6BaseBook5'", BaseBookItemView.class);
    target.s6BaseBook6 = Utils.findRequiredViewAsType(source, R.id.s6_base_book_6, "field 's6BaseBook6'", BaseBookItemView.class);
    target.s7BaseBook1 = Utils.findRequiredViewAsType(source, R.id.s7_base_book_1, "field 's7BaseBook1'", BaseBookItemView.class);
    target.s7BaseBook2 = Utils.findRequiredViewAsType(source, R.id.s7_base_book_2, "field 's7BaseBook2'", BaseBookItemView.class);
    target.s7BaseBook3 = Utils.findRequiredViewAsType(source, R.id.s7_base_book_3, "field 's7BaseBook3'", BaseBookItemView.class);
    target.s7BaseBook4 = Utils.findRequiredViewAsType(source, R.id.s7_base_book_4, "field 's7BaseBook4'", BaseBookItemView.class);
    target.s7BaseBook5 = Utils.findRequiredViewAsType(source, R.id.s7_base_book_5, "field 's7BaseBook5'", BaseBookItemView.class);
    target.s7BaseBook6 = Utils.findRequiredViewAsType(source, R.id.s7_base_book_6, "field 's7BaseBook6'", BaseBookItemView.class);
    // adContainer is a plain View lookup. bannerV2 is typed as XFBannerV2 and is bound from the id
    // adView, not from a name matching the field.
    target.adContainer = Utils.findRequiredView(source, R.id.ad_container, "field 'adContainer'");
    target.bannerV2 = Utils.findRequiredViewAsType(source, R.id.adView, "field 'bannerV2'", XFBannerV2.class);
  }

  @Override
  public void unbind() {
    // Same single-use guard as in the base binding: the second call finds target already null and
    // throws.
    Tab2StoreTJFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Every field bound in the constructor is set to null here. This keeps the fragment from
    // holding views after unbind, and any later access to these fields throws a
    // NullPointerException.
    target.vTop1 = null;
    target.vTop2 = null;
    target.vTop3 = null;
    target.vTop4 = null;
    target.txtRankTitle = null;
    target.txtTop1 = null;
    target.txtTop2 = null;
    target.txtTop3 = null;
    target.txtTop4 = null;
    target.ivRankTop1 = null;
    target.ivRankTop2 = null;
    target.ivRankTop3 = null;
    target.ivRankTop4 = null;
    target.txtTop1Title = null;
    target.txtMore1 = null;
    target.txtTop2Title = null;
    target.txtMore2 = null;
    target.txtTop3Title = null;
    target.txtMore3 = null;
    target.txtTop4Title = null;
    target.txtMore4 = null;
    target.txtTop5Title = null;
    target.txtMore5 = null;
    target.txtTop6Title = null;
    target.txtMore6 = null;
    target.txtTop7Title = null;
    target.txtMore7 = null;
    target.refreshLayout = null;
    target.bannerView = null;
    target.s1BaseBook1 = null;
    target.s1BaseBook2 = null;
    target.s1BaseBook3 = null;
    target.s2BaseBook1 = null;
    target.s2BaseBook2 = null;
    target.s2BaseBook3 = null;
    target.s3BaseBook1 = null;
    target.s3BaseBook2 = null;
    target.s3BaseBook3 = null;
    target.s3BaseBook4 = null;
    target.s3BaseBook5 = null;
    target.s4BaseBook1 = null;
    target.s4BaseBook2 = null;
    target.s4BaseBook3 = null;
    target.s5BaseBook1 = null;
    target.s5BaseBook2 = null;
    target.s5BaseBook3 = null;
    target.s6BaseBook1 = null;
    target.s6BaseBook2 = null;
    target.s6BaseBook3 = null;
    target.s6BaseBook4 = null;
    target.s6BaseBook5 = null;
    target.s6BaseBook6 = null;
    target.s7BaseBook1 = null;
    target.s7BaseBook2 = null;
    target.s7BaseBook3 = null;
    target.s7BaseBook4 = null;
    target.s7BaseBook5 = null;
    target.s7BaseBook6 = null;
    target.adContainer = null;
    target.bannerV2 = null;

    // The base class unbinds last, after the subclass fields are cleared. This is the reverse of
    // the construction order, where the base class was bound first.
    super.unbind();
  }
}
