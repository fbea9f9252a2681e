/*
 * Wires the views of a OnePlusColumn4VH item into its public fields and attaches the click handler
 * for the func view, then undoes both on unbind. The constructor must run on the UI thread with a
 * source view that holds every id it looks up; a missing or wrongly typed view makes the find call
 * throw, naming the field in the message. unbind may be called only once per binding, since it
 * clears the held target and a second call throws.
 */
package com.app.base.view.adapter.vh;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.R;
import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.library.radiusview.RadiusTextView;

public class OnePlusColumn4VH_ViewBinding implements Unbinder {
  private OnePlusColumn4VH target;

  /**
   * Kept apart from target.func so unbind can still remove the click listener after it has nulled
   * the target's fields.
   */
  private View funcView;

  @UiThread
  public OnePlusColumn4VH_ViewBinding(final OnePlusColumn4VH target, View source) {
    this.target = target;

    target.title = Utils.findRequiredViewAsType(source, R.id.title, "field 'title'", TextView.class);
    // The func view is found once as a plain View because it serves two bindings: it is cast into
    // the field and it also receives the click listener.
    View view = Utils.findRequiredView(source, com.milevia.reader.R.id.func, "field 'func' and method 'func'");
    target.func = Utils.castView(view, com.milevia.reader.R.id.func, "field 'func'", TextView.class);
    funcView = view;
    // The debouncing listener forwards a click to target.func() and drops repeat clicks that come
    // too fast; it captures the final constructor parameter, not the field that unbind clears.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.func();
      }
    });
    target.onPlus = Utils.findRequiredView(source, com.milevia.reader.R.id.onePlus, "field 'onPlus'");
    target.plusCover = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.cover, "field 'plusCover'", ImageView.class);
    target.plusName = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.name, "field 'plusName'", TextView.class);
    target.plusDesc = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.desc, "field 'plusDesc'", TextView.class);
    target.plusBookInfo = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.bookInfo, "field 'plusBookInfo'", ViewGroup.class);
    target.plusAuthor = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.author, "field 'plusAuthor'", TextView.class);
    target.plusSort = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.sort, "field 'plusSort'", RadiusTextView.class);
    target.plusFinish = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.finish, "field 'plusFinish'", RadiusTextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, com.milevia.reader.R.id.recyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    // The target is copied to a local and the field nulled before clearing, so a second unbind
    // sees null and throws instead of clearing twice.
    OnePlusColumn4VH target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.title = null;
    target.func = null;
    target.onPlus = null;
    target.plusCover = null;
    target.plusName = null;
    target.plusDesc = null;
    target.plusBookInfo = null;
    target.plusAuthor = null;
    target.plusSort = null;
    target.plusFinish = null;
    target.recyclerView = null;

    // Removing the listener drops the view's reference to the anonymous listener, which holds the
    // view holder.
    funcView.setOnClickListener(null);
    funcView = null;
  }
}
