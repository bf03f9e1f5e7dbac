/*
 * Asks a yes or no question about saving a card, using the delete-cart-item layout with its title
 * replaced. The caller creates the dialog, sets a listener and shows it; yes reports the cart item
 * id read from the arguments, no reports without data, and the close icon only dismisses.
 * newInstance puts an empty bundle in place, so the id stays 0 unless the caller adds CART_ITEM_ID
 * to the arguments.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.R;

public class SaveCardDialog extends DialogFragment {
    /**
     * Argument key under which the caller passes the cart item id.
     */
    public static final String CART_ITEM_ID = "cart_item_id";
    private Button btnNo;
    private Button btnYes;
    /**
     * Read from the arguments in onCreate; 0 when the key is absent.
     */
    private int cartItemId;
    /**
     * Optional; the buttons check it for null, and it lives only in this field, so a recreated
     * dialog has none until setListener is called again.
     */
    private ChooseToSaveCardListener chooseToSaveCardListener;
    private TextView tvTitle;

    public interface ChooseToSaveCardListener {
        void onNo();

        void onYes(int cartItemId);
    }

    public static SaveCardDialog newInstance() {
        Bundle bundle = new Bundle();
        SaveCardDialog dialog = new SaveCardDialog();
        dialog.setArguments(bundle);
        return dialog;
    }

    public void setListener(ChooseToSaveCardListener chooseToSaveCardListener) {
        this.chooseToSaveCardListener = chooseToSaveCardListener;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Cleared on detach so no callback reaches a host that no longer holds this fragment.
        this.chooseToSaveCardListener = null;
    }

    @Override
    public void onCreate(@Nullable Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.cartItemId = getArguments().getInt(CART_ITEM_ID);
        }
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        // The layout's own title text is overwritten with the save-card question.
        View view = layoutInflater.inflate(R.layout.dialog_delete_cart_item, viewGroup, false);
        this.tvTitle = view.findViewById(R.id.tvTitle);
        this.tvTitle.setText(R.string.do_you_want_save_this_card);
        this.btnYes = view.findViewById(R.id.btnYes);
        this.btnNo = view.findViewById(R.id.btnNo);
        this.btnYes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dismissal is requested before the listener gets the id.
                SaveCardDialog.this.dismiss();
                if (SaveCardDialog.this.chooseToSaveCardListener != null) {
                    SaveCardDialog.this.chooseToSaveCardListener.onYes(SaveCardDialog.this.cartItemId);
                }
            }
        });
        this.btnNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveCardDialog.this.dismiss();
                if (SaveCardDialog.this.chooseToSaveCardListener != null) {
                    SaveCardDialog.this.chooseToSaveCardListener.onNo();
                }
            }
        });
        // Closing reports neither choice to the listener.
        view.findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SaveCardDialog.this.dismiss();
            }
        });
        return view;
    }

    @Override
    @NonNull
    public Dialog onCreateDialog(Bundle bundle) {
        Dialog dialog = super.onCreateDialog(bundle);
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }
}
