/*
 * Offers two payment routes for one order and reports the pick through ChoosePaymentListener. The
 * order id is kept in the arguments, while the listener is a plain field set by the caller after
 * newInstance. Each button dismisses first and then calls onSwish or onDibs with that id.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.R;

/**
 * Lets the user pay with Swish or by card. The choice goes to the listener with the order id, and
 * the dialog closes itself.
 */
public class ChoosePaymentServicesDialog extends DialogFragment {
    private static final String ORDER_ID = "order_id";
    /**
     * Not stored in the arguments, so a dialog recreated by the system has no listener until
     * setListener is called again; the null checks then let the buttons only close it.
     */
    private ChoosePaymentListener listener;

    public static ChoosePaymentServicesDialog newInstance(long orderId) {
        Bundle args = new Bundle();
        args.putLong(ORDER_ID, orderId);
        ChoosePaymentServicesDialog dialog = new ChoosePaymentServicesDialog();
        dialog.setArguments(args);
        return dialog;
    }

    public void setListener(ChoosePaymentListener listener) {
        this.listener = listener;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Reuses the yes/no layout: yes is Swish, no is card.
        View view = inflater.inflate(R.layout.dialog_delete_cart_item, container, false);
        // Read once here and captured by both click handlers.
        long orderId = getArguments().getLong(ORDER_ID);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.choose_payment);
        Button btnSwish = view.findViewById(R.id.btnYes);
        btnSwish.setText(R.string.swish);
        btnSwish.setOnClickListener(v -> {
            // The dialog is dismissed before the listener runs, so it is gone whatever the
            // listener does next.
            dismiss();
            if (listener != null) listener.onSwish(orderId);
        });
        Button btnCard = view.findViewById(R.id.btnNo);
        btnCard.setText(R.string.card);
        btnCard.setOnClickListener(v -> {
            dismiss();
            // The card choice arrives as onDibs; the close icon reports nothing to the listener.
            if (listener != null) listener.onDibs(orderId);
        });
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        return view;
    }

    public interface ChoosePaymentListener {
        void onSwish(long orderId);

        void onDibs(long orderId);
    }
}
