/*
 * Shows a dialog anchored to the bottom of the screen with a transparent background, one
 * underlined label and one time string. Both strings travel in the arguments, are read in onCreate
 * and are set on views bound by ButterKnife in onCreateView. The window is configured in
 * onCreateView, before the view is returned.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.utils.Utility;

public class SingleTimeBlockerDialogFragment extends DialogFragment {
    private static final String ARG_CHECKOUT_OPTIONS = "ARG_CHECKOUT_OPTIONS";
    private static final String ARG_S1 = "ARG_S1";
    private static final String ARG_S2 = "ARG_S2";
    private static final String ARG_S3 = "ARG_S3";
    private static final String ARG_TIME = "ARG_TIME";
    private static final int CLOSE_TIME = 5000;
    @BindView(R.id.ivClose)
    ImageView ivClose;
    private String labelName;
    private String time;
    @BindView(R.id.tvCheckoutLabel)
    TextView tvCheckoutLabel;
    @BindView(R.id.tvCheckoutTime)
    TextView tvCheckoutTime;

    /**
     * Both strings go into the arguments so they are restored if the fragment is recreated.
     */
    public static SingleTimeBlockerDialogFragment newInstance(String labelName, String time) {
        SingleTimeBlockerDialogFragment fragment = new SingleTimeBlockerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CHECKOUT_OPTIONS, labelName);
        bundle.putString(ARG_TIME, time);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            // A missing key leaves the field null.
            this.labelName = getArguments().getString(ARG_CHECKOUT_OPTIONS);
            this.time = getArguments().getString(ARG_TIME);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_single_time_blocker_dialog, viewGroup, false);
        // Binding fills the view fields, so it must come before any of them is used below.
        ButterKnife.bind(this, view);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // The transparent background set below leaves only the layout's own drawing visible.
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        // setCanceledOnTouchOutside(true) also makes the dialog cancelable, so in this order back
        // presses and outside touches can still close it.
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(true);
        this.tvCheckoutLabel.setText(this.labelName);
        // Receives the same view and label after the plain text is set.
        Utility.setUnderLineText(this.tvCheckoutLabel, this.labelName);
        this.tvCheckoutTime.setText(this.time);
        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The close icon is the explicit way to dismiss the dialog.
                SingleTimeBlockerDialogFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
