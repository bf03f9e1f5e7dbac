/*
 * Fills the shared InfoDialog layout with a fixed title and a message built from the table number,
 * which travels in the arguments so it survives recreation.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talmetia.oldmike.R;

/**
 * Confirms that a waiter was called to the given table.
 */
public class CalledWaiterFragmentDialog extends InfoDialog {
    private static final String TABLE_NO = "table_no";

    public static CalledWaiterFragmentDialog newInstance(String tableNo) {
        Bundle args = new Bundle();
        args.putString(TABLE_NO, tableNo);
        CalledWaiterFragmentDialog dialog = new CalledWaiterFragmentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The table number string becomes the format argument of waiter_called; the close icon and
        // OK both just dismiss.
        return infoView(inflater, container, getString(R.string.call_waiter), getString(R.string.waiter_called, getArguments().getString(TABLE_NO)));
    }
}
