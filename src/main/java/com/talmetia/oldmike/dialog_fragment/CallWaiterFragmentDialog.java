package com.talmetia.oldmike.dialog_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.model.Cart;

/**
 * Asks for the table number and hands it to the host activity, which calls the waiter.
 */
public class CallWaiterFragmentDialog extends DialogFragment {

    public static CallWaiterFragmentDialog newInstance() {
        CallWaiterFragmentDialog dialog = new CallWaiterFragmentDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_call_waiter, container, false);
        EditText etTableNumber = view.findViewById(R.id.etTableNumber);
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnCall).setOnClickListener(v -> {
            // The host parses the number, so only digits (at most four) get this far.
            if (etTableNumber.getText().length() == 0) {
                etTableNumber.setError(getString(R.string.toast_table_number_incorrect));
                return;
            }
            // The shop is the one the cart's items come from (0 for an empty cart).
            ((OnCallWaiterListener) getActivity()).onCallWaiter(etTableNumber.getText().toString(), Cart.getInstance().getChosenShopId());
        });
        return view;
    }

    public interface OnCallWaiterListener {
        void onCallWaiter(String tableNo, long shopId);
    }
}
