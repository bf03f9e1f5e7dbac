/*
 * Binds FAQActivity's two FAQ RecyclerViews by id and clears them on unbind; the one-argument
 * constructor looks them up in the activity window's decor view.
 */
package com.talmetia.oldmike;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class FAQActivity_ViewBinding implements Unbinder {
  private FAQActivity target;

  @UiThread
  public FAQActivity_ViewBinding(FAQActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public FAQActivity_ViewBinding(FAQActivity target, View source) {
    this.target = target;

    // Either lookup fails at bind time if the layout lacks the id or holds a view that is not a
    // RecyclerView.
    target.basicQuestionRecyclerView = Utils.findRequiredViewAsType(source, R.id.faq_recycler_view_basic, "field 'basicQuestionRecyclerView'", RecyclerView.class);
    target.faqRecyclerPersonalData = Utils.findRequiredViewAsType(source, R.id.faq_recycler_view_personal_data, "field 'faqRecyclerPersonalData'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FAQActivity target = this.target;
    // Unbinding twice throws, since the first call set target to null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.basicQuestionRecyclerView = null;
    target.faqRecyclerPersonalData = null;
  }
}
