/*
 * Binds the fragment's list, error and loading views by id when constructed, and clears them again
 * on unbind, which may be called only once.
 */
package braletro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;

import lib.common.widget.LoadingLayout;
import lib.common.widget.NetworkErrorLayout;

public class VVPageFragment_ViewBinding implements Unbinder {
  private VVPageFragment target;

  @UiThread
  public VVPageFragment_ViewBinding(VVPageFragment target, View source) {
    this.target = target;

    // Each lookup throws, naming the field, if the id is absent from the layout or the view is of
    // another type.
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.content_recyler_view, "field 'recyclerView'", RecyclerView.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.neterror_view, "field 'networkErrorLayout'", NetworkErrorLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VVPageFragment target = this.target;
    // A second call throws, because the first call already cleared the target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Nulls the fields so the fragment no longer holds the views.
    target.recyclerView = null;
    target.networkErrorLayout = null;
    target.loadingLayout = null;
  }
}
