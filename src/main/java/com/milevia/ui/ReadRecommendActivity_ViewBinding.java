/*
 * Binds ReadRecommendActivity's annotated fields and its change-button click to views found under
 * a root view, after the base activity's own bindings. unbind reverses this in the opposite order:
 * first this class's fields and listener, then the base bindings through super.unbind. A second
 * unbind throws.
 */
package com.milevia.ui;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.UiThread;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.app.base.BaseFragmentActivity_ViewBinding;
import com.milevia.reader.R;
import com.milevia.store.BaseBookItemView;

public class ReadRecommendActivity_ViewBinding extends BaseFragmentActivity_ViewBinding {
  private ReadRecommendActivity target;

  private View txtChangeView;

  @UiThread
  public ReadRecommendActivity_ViewBinding(ReadRecommendActivity target) {
    // Searches the whole window, starting from the decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ReadRecommendActivity_ViewBinding(final ReadRecommendActivity target, View source) {
    // Base bindings run first, so the base activity's bound fields are set before this class's.
    super(target, source);

    this.target = target;

    View view;
    target.vRecommendContent = Utils.findRequiredView(source, R.id.l_recommend, "field 'vRecommendContent'");
    target.txtTitle = Utils.findRequiredViewAsType(source, R.id.txt_title, "field 'txtTitle'", TextView.class);
    target.bookItemView1 = Utils.findRequiredViewAsType(source, R.id.v_base_book_1, "field 'bookItemView1'", BaseBookItemView.class);
    target.bookItemView2 = Utils.findRequiredViewAsType(source, R.id.v_base_book_2, "field 'bookItemView2'", BaseBookItemView.class);
    target.bookItemView3 = Utils.findRequiredViewAsType(source, R.id.v_base_book_3, "field 'bookItemView3'", BaseBookItemView.class);
    target.bookItemView4 = Utils.findRequiredViewAsType(source, R.id.v_base_book_4, "field 'bookItemView4'", BaseBookItemView.class);
    target.bookItemView5 = Utils.findRequiredViewAsType(source, R.id.v_base_book_5, "field 'bookItemView5'", BaseBookItemView.class);
    target.vAdRoot = Utils.findRequiredViewAsType(source, R.id.ad_container, "field 'vAdRoot'", ViewGroup.class);
    // The change button is bound only for its click, so only the view is kept, and unbind uses it
    // to remove the listener.
    view = Utils.findRequiredView(source, R.id.txt_change, "method 'doChange'");
    txtChangeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.doChange();
      }
    });
  }

  @Override
  public void unbind() {
    ReadRecommendActivity target = this.target;
    // A repeated unbind fails here before anything is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.vRecommendContent = null;
    target.txtTitle = null;
    target.bookItemView1 = null;
    target.bookItemView2 = null;
    target.bookItemView3 = null;
    target.bookItemView4 = null;
    target.bookItemView5 = null;
    target.vAdRoot = null;

    // Removing the listener drops the anonymous class's reference to the activity.
    txtChangeView.setOnClickListener(null);
    txtChangeView = null;

    // The base fields are cleared after this class's own.
    super.unbind();
  }
}
