/*
 * Fills a FeedViewVHType1's title, badge, author and count fields from the given view. unbind
 * clears them once and throws if it is called again.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FeedViewVHType1_ViewBinding implements Unbinder {
  private FeedViewVHType1 target;

  @UiThread
  public FeedViewVHType1_ViewBinding(FeedViewVHType1 target, View source) {
    this.target = target;

    // A missing id or a mismatched view class raises IllegalStateException here instead of leaving
    // a null field.
    target.mTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'mTitle'", TextView.class);
    target.mType = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.type, "field 'mType'", ImageView.class);
    target.mAuthor = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.author, "field 'mAuthor'", TextView.class);
    target.mRankP = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.rank_p, "field 'mRankP'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FeedViewVHType1 target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the check above catches a second call.
    this.target = null;

    target.mTitle = null;
    target.mType = null;
    target.mAuthor = null;
    target.mRankP = null;
  }
}
