/*
 * Shows a payment-done message whose close icon dismisses it and then notifies an optional
 * listener. It extends the platform android.app.DialogFragment, not the androidx one, so it must
 * be shown through the platform fragment manager.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.talmetia.oldmike.R;

public class PaymentDoneDialog extends DialogFragment {
    private PaymentDoneDismiss dismissListener;

    public static PaymentDoneDialog newInstance() {
        PaymentDoneDialog dialog = new PaymentDoneDialog();
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.payment_done_dialog, container, false);
        ImageView imageView = view.findViewById(R.id.iv_close);
        // Only this icon triggers onDismiss. Closing the dialog any other way, such as with back,
        // does not notify the listener.
        imageView.setOnClickListener(v -> {
            PaymentDoneDialog.this.dismiss();
            if (dismissListener != null) {
                dismissListener.onDismiss();
            }
        });

        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog result = super.onCreateDialog(savedInstanceState);
        // The window may be null, so the no-title request is guarded.
        if (result.getWindow() != null) {
            result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);

        }
        return result;
    }

    public void setDismissListener(PaymentDoneDismiss dismissListener) {
        this.dismissListener = dismissListener;
    }

    /**
     * The dialog calls this after dismissing itself from the close icon.
     */
    public interface PaymentDoneDismiss {
        void onDismiss();
    }
}
