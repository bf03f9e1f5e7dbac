/*
 * Binds FaqAdapter.FaqViewHolder's question text, card, accent line and arrow fields to views in
 * the group row, and clears all four in unbind. Construction fails with an exception if a required
 * view is missing or of the wrong type, and unbind may run only once since it nulls target and
 * throws on a second call.
 */
package com.talmetia.oldmike.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.github.captain_miao.optroundcardview.OptRoundCardView;
import com.talmetia.oldmike.R;

public class FaqAdapter$FaqViewHolder_ViewBinding implements Unbinder {
  private FaqAdapter.FaqViewHolder target;

  @UiThread
  public FaqAdapter$FaqViewHolder_ViewBinding(FaqAdapter.FaqViewHolder target, View source) {
    this.target = target;

    target.faqQuestion = Utils.findRequiredViewAsType(source, R.id.faq_question, "field 'faqQuestion'", TextView.class);
    target.questionCardView = Utils.findRequiredViewAsType(source, R.id.faq_question_card, "field 'questionCardView'", OptRoundCardView.class);
    // The accent line is bound as a plain View, so no type check is done for it.
    target.yellowLine = Utils.findRequiredView(source, R.id.v_yellow_line, "field 'yellowLine'");
    target.ivArrow = Utils.findRequiredViewAsType(source, R.id.iv_arrow, "field 'ivArrow'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FaqAdapter.FaqViewHolder target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.faqQuestion = null;
    target.questionCardView = null;
    target.yellowLine = null;
    target.ivArrow = null;
  }
}
