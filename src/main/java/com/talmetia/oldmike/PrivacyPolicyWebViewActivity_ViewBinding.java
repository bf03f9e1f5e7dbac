/*
 * Sets the activity's webView field from the layout and clears it on unbind. The one-argument
 * constructor searches the window's decor view, and findRequiredViewAsType throws when the view is
 * missing or of another type.
 */
package com.talmetia.oldmike;

import android.view.View;
import android.webkit.WebView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class PrivacyPolicyWebViewActivity_ViewBinding implements Unbinder {
  private PrivacyPolicyWebViewActivity target;

  @UiThread
  public PrivacyPolicyWebViewActivity_ViewBinding(PrivacyPolicyWebViewActivity target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public PrivacyPolicyWebViewActivity_ViewBinding(PrivacyPolicyWebViewActivity target, View source) {
    this.target = target;

    target.webView = Utils.findRequiredViewAsType(source, R.id.webView, "field 'webView'", WebView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    PrivacyPolicyWebViewActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Nulled before the field is cleared, so any later unbind call hits the check above and
    // throws.
    this.target = null;

    target.webView = null;
  }
}
