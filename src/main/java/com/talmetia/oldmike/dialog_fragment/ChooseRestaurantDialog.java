/*
 * Builds a plain AlertDialog list of category titles and passes the tapped Category object back to
 * the host, which must implement OnChooseShopInterface or the cast throws.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.model.Category;

import java.util.ArrayList;

/**
 * In shop mode each category is a shop. Lists them and hands the chosen one to the host activity.
 */
public class ChooseRestaurantDialog extends DialogFragment {
    private static final String CATEGORIES = "categories";

    public static ChooseRestaurantDialog newInstance(ArrayList<Category> categories) {
        Bundle args = new Bundle();
        args.putParcelableArrayList(CATEGORIES, categories);
        ChooseRestaurantDialog dialog = new ChooseRestaurantDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ArrayList<Category> categories = getArguments().getParcelableArrayList(CATEGORIES);
        // titles is filled in the same order as categories, so the tapped index maps straight
        // back: tapping the third row calls onChooseShop(categories.get(2)).
        String[] titles = new String[categories.size()];
        for (int i = 0; i < titles.length; i++)
            titles[i] = categories.get(i).getTitle();
        // An AlertDialog list closes itself when an item is tapped, so no dismiss call is needed
        // here.
        return new AlertDialog.Builder(requireActivity())
                .setTitle(R.string.choose_restaurant)
                .setItems(titles, (dialog, which) -> ((OnChooseShopInterface) getActivity()).onChooseShop(categories.get(which)))
                .create();
    }

    public interface OnChooseShopInterface {
        void onChooseShop(Category category);
    }
}
