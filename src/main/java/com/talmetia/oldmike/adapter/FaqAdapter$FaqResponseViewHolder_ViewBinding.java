/*
 * Binds FaqAdapter.FaqResponseViewHolder's answer text and card fields to views found in the row,
 * and clears them again in unbind. The constructor throws when a view with the expected id or type
 * is absent, and a second unbind throws because target is already null.
 */
package com.talmetia.oldmike.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.captain_miao.optroundcardview.OptRoundCardView;
import com.talmetia.oldmike.R;

public class FaqAdapter$FaqResponseViewHolder_ViewBinding implements Unbinder {
  private FaqAdapter.FaqResponseViewHolder target;

  @UiThread
  public FaqAdapter$FaqResponseViewHolder_ViewBinding(FaqAdapter.FaqResponseViewHolder target,
      View source) {
    this.target = target;

    // Each lookup carries the field name that appears in the error message if the view is missing.
    target.faqResponse = Utils.findRequiredViewAsType(source, R.id.faq_response, "field 'faqResponse'", TextView.class);
    target.responseCardView = Utils.findRequiredViewAsType(source, R.id.faq_response_card, "field 'responseCardView'", OptRoundCardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaqAdapter.FaqResponseViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.faqResponse = null;
    target.responseCardView = null;
  }
}
