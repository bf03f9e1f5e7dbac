/*
 * Connects the blocker dialog's three view fields to views found by id in the inflated layout,
 * checking each one's type, and clears them again in unbind. ButterKnife.bind in the fragment
 * produces this binding, so the fields are set only after that call.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.talmetia.oldmike.R;

public class SingleTimeBlockerDialogFragment_ViewBinding implements Unbinder {
    private SingleTimeBlockerDialogFragment target;

    @UiThread
    public SingleTimeBlockerDialogFragment_ViewBinding(SingleTimeBlockerDialogFragment singleTimeBlockerDialogFragment, View view) {
        this.target = singleTimeBlockerDialogFragment;
        // A required view that is missing or of the wrong type makes the lookup throw, naming the
        // field in the message.
        singleTimeBlockerDialogFragment.ivClose = Utils.findRequiredViewAsType(view, R.id.ivClose, "field 'ivClose'", ImageView.class);
        singleTimeBlockerDialogFragment.tvCheckoutLabel = Utils.findRequiredViewAsType(view, R.id.tvCheckoutLabel, "field 'tvCheckoutLabel'", TextView.class);
        singleTimeBlockerDialogFragment.tvCheckoutTime = Utils.findRequiredViewAsType(view, R.id.tvCheckoutTime, "field 'tvCheckoutTime'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        SingleTimeBlockerDialogFragment singleTimeBlockerDialogFragment = this.target;
        // The target is nulled on the first unbind, so a second call falls through and throws
        // IllegalStateException.
        if (singleTimeBlockerDialogFragment != null) {
            this.target = null;
            singleTimeBlockerDialogFragment.ivClose = null;
            singleTimeBlockerDialogFragment.tvCheckoutLabel = null;
            singleTimeBlockerDialogFragment.tvCheckoutTime = null;
            return;
        }
        throw new IllegalStateException("Bindings already cleared.");
    }
}
