/*
 * Binds the activity's toolbar, recycler, error layout and loading layout from its content view by
 * resource id, failing if any is missing, and clears them on unbind.
 */
package braletro.app;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fenrivex.reader.R;

import lib.common.widget.LoadingLayout;
import lib.common.widget.NetworkErrorLayout;

public class VVPageActivity_ViewBinding implements Unbinder {
  private VVPageActivity target;

  @UiThread
  public VVPageActivity_ViewBinding(VVPageActivity target) {
    // Searches the window's decor view, so the content view must already be set when this runs.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public VVPageActivity_ViewBinding(VVPageActivity target, View source) {
    this.target = target;

    target.toolbar = Utils.findRequiredViewAsType(source, R.id.toolbar, "field 'toolbar'", Toolbar.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.content_recyler_view, "field 'recyclerView'", RecyclerView.class);
    target.networkErrorLayout = Utils.findRequiredViewAsType(source, R.id.neterror_view, "field 'networkErrorLayout'", NetworkErrorLayout.class);
    target.loadingLayout = Utils.findRequiredViewAsType(source, R.id.loading_view, "field 'loadingLayout'", LoadingLayout.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    VVPageActivity target = this.target;
    // Unbinding works once; a second call throws because the target was cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.toolbar = null;
    target.recyclerView = null;
    target.networkErrorLayout = null;
    target.loadingLayout = null;
  }
}
