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
 * A notice: a title, a message, a close icon and one button (dialog_info). The button and the
 * icon dismiss it unless a subclass gives the button another action.
 */
public abstract class InfoDialog extends DialogFragment {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    protected View infoView(LayoutInflater inflater, ViewGroup container, CharSequence title, CharSequence message) {
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(title);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(message);
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnOk).setOnClickListener(v -> dismiss());
        return view;
    }
}
