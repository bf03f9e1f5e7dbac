/*
 * Fills ArticleActivity's annotated view fields by looking each id up under a source view, and
 * clears them again on unbind. Utils.findRequiredViewAsType checks that the view exists and has
 * the expected class, and the quoted field name is used in its error message. Once cleared, the
 * binding refuses a second unbind.
 */
package com.talmetia.oldmike;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.cardview.widget.CardView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.torverix.threed.MoreTextView;

public class ArticleActivity_ViewBinding implements Unbinder {
  /**
   * Activity whose fields are set; it is nulled on unbind to mark the binding as cleared.
   */
  private ArticleActivity target;

  @UiThread
  public ArticleActivity_ViewBinding(ArticleActivity target) {
    // With no explicit source, lookups search the activity's whole window via its decor view.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public ArticleActivity_ViewBinding(ArticleActivity target, View source) {
    this.target = target;

    // Each lookup fails on a missing id or a wrong view type, instead of leaving a null field.
    target.tvDescription = Utils.findRequiredViewAsType(source, R.id.tvDescription, "field 'tvDescription'", MoreTextView.class);
    target.tvNutritionalInfo = Utils.findRequiredViewAsType(source, R.id.tvNutritionalInfo, "field 'tvNutritionalInfo'", TextView.class);
    target.cvNutritionalInfo = Utils.findRequiredViewAsType(source, R.id.cvNutritionalInfo, "field 'cvNutritionalInfo'", CardView.class);
    target.tvAllergenInfo = Utils.findRequiredViewAsType(source, R.id.tvAllergenInfo, "field 'tvAllergenInfo'", TextView.class);
    target.cvAllergenInfo = Utils.findRequiredViewAsType(source, R.id.cvAllergenInfo, "field 'cvAllergenInfo'", CardView.class);
    target.etComment = Utils.findRequiredViewAsType(source, R.id.etComment, "field 'etComment'", EditText.class);
    target.ivComment = Utils.findRequiredViewAsType(source, R.id.ivComment, "field 'ivComment'", ImageView.class);
    target.image = Utils.findRequiredViewAsType(source, R.id.image, "field 'image'", ImageView.class);
    target.llProperties = Utils.findRequiredViewAsType(source, R.id.llProperties, "field 'llProperties'", LinearLayout.class);
    target.tvTitle2 = Utils.findRequiredViewAsType(source, R.id.tvTitle2, "field 'tvTitle2'", TextView.class);
    target.tvPrice = Utils.findRequiredViewAsType(source, R.id.tvPrice, "field 'tvPrice'", TextView.class);
    target.ivAdd = Utils.findRequiredViewAsType(source, R.id.ivAdd, "field 'ivAdd'", ImageView.class);
    target.ivSubtract = Utils.findRequiredViewAsType(source, R.id.ivSubtract, "field 'ivSubtract'", ImageView.class);
    target.tvCount = Utils.findRequiredViewAsType(source, R.id.tvCount, "field 'tvCount'", TextView.class);
    target.ivTakeaway = Utils.findRequiredViewAsType(source, R.id.ivTakeaway, "field 'ivTakeaway'", ImageView.class);
    target.ivUnder18 = Utils.findRequiredViewAsType(source, R.id.ivUnder18, "field 'ivUnder18'", ImageView.class);
    target.ivNutritionInfoArrow = Utils.findRequiredViewAsType(source, R.id.ivNutritionInfoArrow, "field 'ivNutritionInfoArrow'", ImageView.class);
    target.ivAllergensArrow = Utils.findRequiredViewAsType(source, R.id.ivAllergensArrow, "field 'ivAllergensArrow'", ImageView.class);
    target.cvComment = Utils.findRequiredViewAsType(source, R.id.cvComment, "field 'cvComment'", CardView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ArticleActivity target = this.target;
    // A second unbind finds target already null and throws, so each binding can be cleared only
    // once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // target is cleared before the fields so the guard above trips on any later call.
    this.target = null;

    // Every bound field is reset to null so the activity no longer references its views after
    // unbinding.
    target.tvDescription = null;
    target.tvNutritionalInfo = null;
    target.cvNutritionalInfo = null;
    target.tvAllergenInfo = null;
    target.cvAllergenInfo = null;
    target.etComment = null;
    target.ivComment = null;
    target.image = null;
    target.llProperties = null;
    target.tvTitle2 = null;
    target.tvPrice = null;
    target.ivAdd = null;
    target.ivSubtract = null;
    target.tvCount = null;
    target.ivTakeaway = null;
    target.ivUnder18 = null;
    target.ivNutritionInfoArrow = null;
    target.ivAllergensArrow = null;
    target.cvComment = null;
  }
}
