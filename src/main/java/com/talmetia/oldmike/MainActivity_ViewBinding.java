/*
 * Binds the three views of MainActivity: the constructor looks each one up by id in source, which
 * defaults to the window's decor view, and assigns it to the activity's field. A missing view or a
 * view of the wrong type fails there with the field name in the message. unbind nulls the fields
 * and drops the target.
 */
package com.talmetia.oldmike;

import android.view.View;
import android.widget.ProgressBar;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetia.oldmike.utils.LockableTabLayout;
import com.talmetia.oldmike.utils.LockableViewPager;

public class MainActivity_ViewBinding implements Unbinder {
  private MainActivity target;

  @UiThread
  public MainActivity_ViewBinding(MainActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public MainActivity_ViewBinding(MainActivity target, View source) {
    this.target = target;

    target.tlCategories = Utils.findRequiredViewAsType(source, R.id.tlCategories, "field 'tlCategories'", LockableTabLayout.class);
    target.vpCategories = Utils.findRequiredViewAsType(source, R.id.vpCategories, "field 'vpCategories'", LockableViewPager.class);
    target.pbLoading = Utils.findRequiredViewAsType(source, R.id.pbLoading, "field 'pbLoading'", ProgressBar.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    MainActivity target = this.target;
    // A second unbind finds the target already null and throws.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tlCategories = null;
    target.vpCategories = null;
    target.pbLoading = null;
  }
}
