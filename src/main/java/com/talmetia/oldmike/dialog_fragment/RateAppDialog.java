package com.talmetia.oldmike.dialog_fragment;

import android.app.DialogFragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.talmetia.oldmike.R;

/**
 * Extends the platform android.app.DialogFragment, like PaymentDoneDialog, after which it is
 * shown. The rate button opens the store listing of the given package.
 */
public class RateAppDialog extends DialogFragment {
    private static final String PACKAGE_NAME = "package_name";

    public static RateAppDialog newInstance() {
        RateAppDialog dialog = new RateAppDialog();
        dialog.setArguments(new Bundle());
        return dialog;
    }

    /**
     * Must be called before the dialog is shown; the name is kept in the arguments.
     */
    public void setPackageName(String packageName) {
        getArguments().putString(PACKAGE_NAME, packageName);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.rate_us);
        ((TextView) view.findViewById(R.id.tvMessage)).setText(R.string.rate_app_text);
        Button btnOk = view.findViewById(R.id.btnOk);
        btnOk.setText(R.string.rate_us);
        btnOk.setOnClickListener(v -> {
            String packageName = getArguments().getString(PACKAGE_NAME);
            // Without a store app the market URI has no handler, so the web listing opens instead.
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName)));
            } catch (ActivityNotFoundException anfe) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
            }
            dismiss();
        });
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        return view;
    }
}
