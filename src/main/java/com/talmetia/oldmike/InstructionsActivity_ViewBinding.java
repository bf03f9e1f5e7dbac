/*
 * Looks up the walkthrough's pager, Skip and Finish buttons and page indicator, assigns them to
 * the activity's fields, and nulls them again on unbind.
 */
package com.talmetia.oldmike;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.viewpager.widget.ViewPager;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.rd.PageIndicatorView;

public class InstructionsActivity_ViewBinding implements Unbinder {
  private InstructionsActivity target;

  @UiThread
  public InstructionsActivity_ViewBinding(InstructionsActivity target) {
    // Uses the window's decor view as the search root, so it only finds the views after
    // setContentView has run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public InstructionsActivity_ViewBinding(InstructionsActivity target, View source) {
    this.target = target;

    // Each lookup fails if the id is missing or the view is of another class, so a layout change
    // surfaces at bind time.
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.view_pager, "field 'viewPager'", ViewPager.class);
    target.skipBtn = Utils.findRequiredViewAsType(source, R.id.btn_skip, "field 'skipBtn'", TextView.class);
    target.finishBtn = Utils.findRequiredViewAsType(source, R.id.btn_finish, "field 'finishBtn'", TextView.class);
    target.pageIndicator = Utils.findRequiredViewAsType(source, R.id.page_indicator, "field 'pageIndicator'", PageIndicatorView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    InstructionsActivity target = this.target;
    // unbind can run once. A repeat call throws, since target is already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.viewPager = null;
    target.skipBtn = null;
    target.finishBtn = null;
    target.pageIndicator = null;
  }
}
