/*
 * Shows a bottom-anchored dialog with a title, subtitle and message from string resource ids, and
 * below them rows that pair a checkout option with a time. The arguments carry two parallel string
 * lists and three resource ids; onCreate reads them and onCreateView binds the views, configures
 * the window and builds the rows. Rows are built only when the lists line up, with one fallback
 * when only times are given.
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetia.oldmike.R;
import com.talmetia.oldmike.utils.Utility;

import java.util.ArrayList;

public class TimeBlockerDialogFragment extends DialogFragment {
    private static final String ARG_CHECKOUT_OPTIONS = "ARG_CHECKOUT_OPTIONS";
    /**
     * ARG_S1, ARG_S2 and ARG_S3 hold the title, subtitle and message resource ids.
     */
    private static final String ARG_S1 = "ARG_S1";
    private static final String ARG_S2 = "ARG_S2";
    private static final String ARG_S3 = "ARG_S3";
    private static final String ARG_TIME = "ARG_TIME";
    private static final int CLOSE_TIME = 5000;
    /**
     * Parallel to timeList: the label at index i goes with the time at index i.
     */
    private ArrayList<String> checkoutOptionsList;
    @BindView(R.id.ivClose)
    ImageView ivClose;
    @BindView(R.id.llCheckoutOptions)
    LinearLayout llCheckoutOptions;
    private int titleRes;
    private int subtitleRes;
    private int messageRes;
    private ArrayList<String> timeList;
    @BindView(R.id.tvMessage)
    TextView tvMessage;
    @BindView(R.id.tvSubtitle)
    TextView tvSubtitle;
    @BindView(R.id.tvTitle)
    TextView tvTitle;

    /**
     * The lists and ids go into the arguments so the dialog can be rebuilt after recreation.
     */
    public static TimeBlockerDialogFragment newInstance(ArrayList<String> checkoutOptionsList, ArrayList<String> timeList, int titleRes, int subtitleRes, int messageRes) {
        TimeBlockerDialogFragment fragment = new TimeBlockerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ARG_CHECKOUT_OPTIONS, checkoutOptionsList);
        bundle.putStringArrayList(ARG_TIME, timeList);
        bundle.putInt(ARG_S1, titleRes);
        bundle.putInt(ARG_S2, subtitleRes);
        bundle.putInt(ARG_S3, messageRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.checkoutOptionsList = getArguments().getStringArrayList(ARG_CHECKOUT_OPTIONS);
            this.timeList = getArguments().getStringArrayList(ARG_TIME);
            // getInt returns 0 for an absent key.
            this.titleRes = getArguments().getInt(ARG_S1);
            this.subtitleRes = getArguments().getInt(ARG_S2);
            this.messageRes = getArguments().getInt(ARG_S3);
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View view = layoutInflater.inflate(R.layout.fragment_time_blocker_dialog, viewGroup, false);
        ButterKnife.bind(this, view);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
        getDialog().setCancelable(false);
        getDialog().setCanceledOnTouchOutside(true);
        // These are setText(int) calls, so the fields are treated as string resource ids.
        this.tvTitle.setText(this.titleRes);
        this.tvSubtitle.setText(this.subtitleRes);
        this.tvMessage.setText(this.messageRes);
        // Clears the layout's own children so only rows built here remain.
        this.llCheckoutOptions.removeAllViews();
        // Full rows need both lists non-null, non-empty and of equal size; with three options and
        // two times neither branch adds a row.
        if (this.checkoutOptionsList == null || this.timeList == null || this.checkoutOptionsList.size() <= 0 || this.timeList.size() <= 0 || this.checkoutOptionsList.size() != this.timeList.size()) {
            // When options are null and times are ["10:00","12:00"], one row shows only "10:00".
            if (this.checkoutOptionsList == null) {
                // Without checkout options only the first time is shown
                if (this.timeList != null && this.timeList.size() > 0) {
                    LinearLayout row = (LinearLayout) layoutInflater.inflate(R.layout.item_chechout_blocker, this.llCheckoutOptions, false);
                    ((TextView) row.findViewById(R.id.tvCheckoutTime)).setText(this.timeList.get(0));
                    this.llCheckoutOptions.addView(row);
                }
            }
        } else {
            // With two options and two times, two rows are added, each with its label and the time
            // at the same index.
            for (int i = 0; i < this.checkoutOptionsList.size(); i++) {
                LinearLayout row = (LinearLayout) layoutInflater.inflate(R.layout.item_chechout_blocker, this.llCheckoutOptions, false);
                TextView tvLabel = row.findViewById(R.id.tvCheckoutLabel);
                tvLabel.setText(this.checkoutOptionsList.get(i));
                // Receives the label's view and text after the plain text is set.
                Utility.setUnderLineText(tvLabel, this.checkoutOptionsList.get(i));
                ((TextView) row.findViewById(R.id.tvCheckoutTime)).setText(this.timeList.get(i));
                this.llCheckoutOptions.addView(row);
            }
        }
        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TimeBlockerDialogFragment.this.dismiss();
            }
        });
        return view;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
