package com.talmetia.oldmike.dialog_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.R;

/**
 * Confirms that a waiter was called to the given table.
 */
public class CalledWaiterFragmentDialog extends DialogFragment {
    private static final String TABLE_NO = "table_no";

    public static CalledWaiterFragmentDialog newInstance(String tableNo) {
        Bundle args = new Bundle();
        args.putString(TABLE_NO, tableNo);
        CalledWaiterFragmentDialog dialog = new CalledWaiterFragmentDialog();
        dialog.setArguments(args);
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
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.call_waiter);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(getString(R.string.waiter_called, getArguments().getString(TABLE_NO)));
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnOk).setOnClickListener(v -> dismiss());
        return view;
    }
}
