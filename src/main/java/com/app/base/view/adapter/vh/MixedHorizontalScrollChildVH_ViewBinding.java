/*
 * Performs the view lookups behind ButterKnife.bind for MixedHorizontalScrollChildVH. The
 * constructor finds each required id under the source view, casts it where needed and stores it in
 * the holder's public fields, while unbind sets those fields back to null. Each lookup throws if
 * its id is absent or has the wrong type, and the quoted field name appears in the message.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;
import com.milevia.reader.R;

public class MixedHorizontalScrollChildVH_ViewBinding implements Unbinder {
  private MixedHorizontalScrollChildVH target;

  @UiThread
  public MixedHorizontalScrollChildVH_ViewBinding(MixedHorizontalScrollChildVH target,
      View source) {
    this.target = target;

    target.cover = Utils.findRequiredViewAsType(source, R.id.cover, "field 'cover'", ImageView.class);
    target.place = Utils.findRequiredView(source, R.id.place, "field 'place'");
    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    target.desc = Utils.findRequiredViewAsType(source, R.id.desc, "field 'desc'", TextView.class);
    target.sort = Utils.findRequiredViewAsType(source, R.id.sort, "field 'sort'", RadiusTextView.class);
    target.finish = Utils.findRequiredViewAsType(source, R.id.finish, "field 'finish'", RadiusTextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MixedHorizontalScrollChildVH target = this.target;
    // unbind may run only once; a second call throws, because the first call already cleared
    // target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.cover = null;
    target.place = null;
    target.title = null;
    target.desc = null;
    target.sort = null;
    target.finish = null;
  }
}
