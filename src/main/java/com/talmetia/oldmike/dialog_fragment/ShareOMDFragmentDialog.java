/*
 * Reuses InfoDialog's layout but replaces the OK action with a share action. The same
 * share_app_text string is both the shown message and the start of the shared text.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.annotation.Nullable;

import com.talmetia.oldmike.R;

/**
 * Invites the user to share the app: the share button opens the system chooser with a text and
 * the app's store link.
 */
public class ShareOMDFragmentDialog extends InfoDialog {

    public static ShareOMDFragmentDialog newInstance() {
        ShareOMDFragmentDialog dialog = new ShareOMDFragmentDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = infoView(inflater, container, getString(R.string.share), getString(R.string.share_app_text));
        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setText(R.string.share);
        btnOk.setOnClickListener(v -> {
            // The store link is built from the running app's package name, so a build with another
            // application id shares its own listing.
            Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain")
                    .putExtra(Intent.EXTRA_TEXT, getString(R.string.share_app_text) + " https://play.google.com/store/apps/details?id=" + requireActivity().getPackageName());
            startActivity(Intent.createChooser(send, getString(R.string.share)));
            // Dismissed after the chooser is started, so the notice does not remain behind it.
            dismiss();
        });
        return view;
    }
}
