/*
 * Shows a dialog asking whether to pay with a saved card or a new one, reusing the
 * delete-cart-item layout with its title and yes/no buttons relabeled. Callers create it with
 * newInstance, register a UseSavedCardListener with setListener, and the dialog forwards a click
 * to onSavedCard, passing the cartItemId read from the arguments in onCreate, or to onNewCard. The
 * close icon only dismisses. The listener is dropped in onDetach, and every click checks it for
 * null first.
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

public class UseSavedCardDialog extends DialogFragment {

    /**
     * Argument key that onCreate reads into cartItemId; it is the value handed to onSavedCard.
     */
    public static final String CART_ITEM_ID = "cart_item_id";

    private TextView tvTitle;
    private Button btnSavedCard, btnNewCard;

    private UseSavedCardListener useSavedCardListener;
    private int cartItemId;

    /**
     * The bundle starts empty, so a caller that wants a real id must put CART_ITEM_ID into
     * getArguments() before onCreate runs; otherwise onSavedCard receives 0.
     */
    public static UseSavedCardDialog newInstance() {

        Bundle bundle = new Bundle();

        UseSavedCardDialog useSavedCardDialog = new UseSavedCardDialog();
        useSavedCardDialog.setArguments(bundle);
        return useSavedCardDialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments() != null) {
            // getInt returns 0 when the key is absent.
            cartItemId = getArguments().getInt(CART_ITEM_ID);
        }
    }

    /**
     * Must be called before the user clicks, and again after a reattach, because onDetach sets the
     * field back to null.
     */
    public void setListener(UseSavedCardListener useSavedCardListener) {
        this.useSavedCardListener = useSavedCardListener;
    }

    /**
     * Neither click handler dismisses the dialog, so whoever implements these callbacks decides
     * whether to close it.
     */
    public interface UseSavedCardListener {
        void onSavedCard(int cartItemId);

        void onNewCard();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once cleared here, clicks do nothing until setListener is called again.
        this.useSavedCardListener = null;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The shared layout's btnYes and btnNo views are relabeled below as the saved-card and
        // new-card buttons.
        View v = inflater.inflate(R.layout.dialog_delete_cart_item, container, false);

        tvTitle = v.findViewById(R.id.tvTitle);
        tvTitle.setText(R.string.do_you_want_to_use_saved_card_or_new_one);

        btnSavedCard = v.findViewById(R.id.btnYes);
        btnSavedCard.setText(getResources().getString(R.string.saved_card));
        btnNewCard = v.findViewById(R.id.btnNo);
        btnNewCard.setText(getResources().getString(R.string.new_card));

        btnSavedCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (useSavedCardListener != null) {
                    useSavedCardListener.onSavedCard(cartItemId);
                }
            }
        });

        btnNewCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (useSavedCardListener != null) {
                    useSavedCardListener.onNewCard();
                }
            }
        });

        // Closing calls dismiss only and reaches neither listener method.
        ImageView ivClose = v.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        return v;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        // This runs before DialogFragment installs the view from onCreateView, which is in time
        // for Window.requestFeature, since that call must precede setting content.
        Dialog d = super.onCreateDialog(savedInstanceState);
        // request a window without the title
        d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return d;
    }
}
