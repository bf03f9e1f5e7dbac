/*
 * Shows a fixed registration-complete notice from string resources on the shared InfoDialog
 * layout; it takes no arguments, and both buttons just close it.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talmetia.oldmike.R;

/**
 * Tells a newly registered user that the account is ready and they can log in.
 */
public class RegistrationCompleteFragmentDialog extends InfoDialog {

    public static RegistrationCompleteFragmentDialog newInstance() {
        RegistrationCompleteFragmentDialog dialog = new RegistrationCompleteFragmentDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Both texts are resolved when the view is created, from the current resources.
        return infoView(inflater, container, getString(R.string.registration_complete), getString(R.string.registration_complete_text));
    }
}
