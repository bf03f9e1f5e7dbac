/*
 * Connects the time-blocker dialog's five view fields to views found by id in the inflated layout,
 * checking each one's type, and clears them in unbind. ButterKnife.bind in the fragment creates
 * this binding before the fragment fills its text and rows.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetia.oldmike.R;

public class TimeBlockerDialogFragment_ViewBinding implements Unbinder {
    private TimeBlockerDialogFragment target;

    @UiThread
    public TimeBlockerDialogFragment_ViewBinding(TimeBlockerDialogFragment target, View view) {
        this.target = target;
        // A required view that is missing or of the wrong type makes the lookup throw, naming the
        // field.
        target.ivClose = Utils.findRequiredViewAsType(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
        target.llCheckoutOptions = Utils.findRequiredViewAsType(view, R.id.llCheckoutOptions, "field 'llCheckoutOptions'", LinearLayout.class);
        target.tvTitle = Utils.findRequiredViewAsType(view, R.id.tvTitle, "field 'tvTitle'", TextView.class);
        target.tvSubtitle = Utils.findRequiredViewAsType(view, R.id.tvSubtitle, "field 'tvSubtitle'", TextView.class);
        target.tvMessage = Utils.findRequiredViewAsType(view, R.id.tvMessage, "field 'tvMessage'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        TimeBlockerDialogFragment target = this.target;
        // The target is nulled on the first unbind, so a second call throws IllegalStateException.
        if (target != null) {
            this.target = null;
            target.ivClose = null;
            target.llCheckoutOptions = null;
            target.tvTitle = null;
            target.tvSubtitle = null;
            target.tvMessage = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
