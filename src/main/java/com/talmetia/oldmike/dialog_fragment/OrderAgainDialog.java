/*
 * Asks whether to repeat an order, reusing the delete-cart-item layout with its title text
 * replaced. newInstance puts the cart item id in the arguments, onCreate reads it back, and a tap
 * on Yes hands it to the listener given through setListener. No calls onNo and the close icon only
 * dismisses. Neither Yes nor No dismisses the dialog itself; that is up to the listener.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.R;

public class OrderAgainDialog extends DialogFragment {
    public static final String CART_ITEM_ID = "cart_item_id";
    private TextView tvTitle;
    private Button btnYes, btnNo;
    /**
     * Stays 0 when the fragment has no arguments.
     */
    private int cartItemId;
    private OnOrderAgainListener onOrderAgainListener;

    public static OrderAgainDialog newInstance(int cartItemId) {

        Bundle args = new Bundle();
        args.putInt(CART_ITEM_ID, cartItemId);

        OrderAgainDialog fragment = new OrderAgainDialog();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            cartItemId = getArguments().getInt(CART_ITEM_ID);
        }
    }

    /**
     * The listener lives only in this field and is not saved in the bundle, so after recreation it
     * is null until set again.
     */
    public void setListener(OnOrderAgainListener onOrderAgainListener) {
        this.onOrderAgainListener = onOrderAgainListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Clearing the listener on detach means later taps find it null and do nothing.
        onOrderAgainListener = null;
    }


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_cart_item, container, false);
        tvTitle = view.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.do_you_want_to_repeat_this_order);
        btnYes = view.findViewById(R.id.btnYes);
        btnNo = view.findViewById(R.id.btnNo);
        btnYes.setOnClickListener(v -> {
            if (onOrderAgainListener != null) {
                onOrderAgainListener.onYes(cartItemId);
            }
        });
        btnNo.setOnClickListener(v -> {
            if (onOrderAgainListener != null) {
                onOrderAgainListener.onNo();
            }
        });
        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(v -> OrderAgainDialog.this.dismiss());
        return view;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog result = super.onCreateDialog(savedInstanceState);
        result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return result;
    }

    /**
     * onYes receives the id taken from the arguments. onNo receives nothing.
     */
    public interface OnOrderAgainListener {
        void onYes(int cartItemId);

        void onNo();
    }


}
