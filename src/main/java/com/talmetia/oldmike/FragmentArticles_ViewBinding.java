/*
 * Looks up the fragment's spinner, empty-state text and list views in an inflated layout and
 * stores them in its fields. unbind sets those fields back to null.
 */
package com.talmetia.oldmike;

import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FragmentArticles_ViewBinding implements Unbinder {
  private FragmentArticles target;

  @UiThread
  public FragmentArticles_ViewBinding(FragmentArticles target, View source) {
    this.target = target;

    // Each lookup fails if the id is absent from the layout or the view is not of the named class.
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
    target.tvEmptyView = Utils.findRequiredViewAsType(source, R.id.tvEmptyView, "field 'tvEmptyView'", TextView.class);
    target.rvArticles = Utils.findRequiredViewAsType(source, R.id.rvArticles, "field 'rvArticles'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FragmentArticles target = this.target;
    // A second unbind throws, because target is cleared on the first call.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.pbLoading = null;
    target.tvEmptyView = null;
    target.rvArticles = null;
  }
}
