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
 * Tells a newly registered user that the account is ready and they can log in.
 */
public class RegistrationCompleteFragmentDialog extends DialogFragment {

    public static RegistrationCompleteFragmentDialog newInstance() {
        RegistrationCompleteFragmentDialog dialog = new RegistrationCompleteFragmentDialog();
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
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.registration_complete);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(R.string.registration_complete_text);
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnOk).setOnClickListener(v -> dismiss());
        return view;
    }
}
