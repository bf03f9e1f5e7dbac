/*
 * Binds ExtrasActivity's modification list and title views by id and clears them again on unbind;
 * the one-argument constructor searches the activity window's decor view.
 */
package com.talmetia.oldmike;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class ExtrasActivity_ViewBinding implements Unbinder {
  private ExtrasActivity target;

  @UiThread
  public ExtrasActivity_ViewBinding(ExtrasActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ExtrasActivity_ViewBinding(ExtrasActivity target, View source) {
    this.target = target;

    // findRequiredViewAsType fails when the id is missing or the view has another type, so layout
    // mismatches show up at bind time.
    target.rvModifications = Utils.findRequiredViewAsType(source, R.id.rvModifications, "field 'rvModifications'", RecyclerView.class);
    target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tvTitle2, "field 'tvTitle2'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ExtrasActivity target = this.target;
    // A second unbind throws, because the first one set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.rvModifications = null;
    target.tvTitle2 = null;
  }
}
