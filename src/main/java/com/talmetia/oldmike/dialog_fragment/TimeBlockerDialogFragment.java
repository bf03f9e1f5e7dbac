package com.talmetia.oldmike.dialog_fragment;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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

/**
 * Bottom-anchored dialog listing checkout options with their times, under a title, subtitle and
 * message passed as string resource ids.
 */
public class TimeBlockerDialogFragment extends DialogFragment {
    private static final String ARG_CHECKOUT_OPTIONS = "ARG_CHECKOUT_OPTIONS";
    private static final String ARG_S1 = "ARG_S1";
    private static final String ARG_S2 = "ARG_S2";
    private static final String ARG_S3 = "ARG_S3";
    private static final String ARG_TIME = "ARG_TIME";
    private static final int CLOSE_TIME = 5000;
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
     * titleRes, subtitleRes and messageRes go under ARG_S1 to ARG_S3. They must be valid string
     * ids, because setText(int) resolves them as resources.
     */
    public static TimeBlockerDialogFragment newInstance(ArrayList<String> checkoutOptionsList, ArrayList<String> timeList, int titleRes, int subtitleRes, int messageRes) {
        TimeBlockerDialogFragment fragment = new TimeBlockerDialogFragment();
        Bundle bundle = new Bundle();
        bundle.putStringArrayList(ARG_CHECKOUT_OPTIONS, checkoutOptionsList);
        bundle.putStringArrayList("ARG_TIME", timeList);
        bundle.putInt("ARG_S1", titleRes);
        bundle.putInt("ARG_S2", subtitleRes);
        bundle.putInt("ARG_S3", messageRes);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (getArguments() != null) {
            this.checkoutOptionsList = getArguments().getStringArrayList(ARG_CHECKOUT_OPTIONS);
            this.timeList = getArguments().getStringArrayList("ARG_TIME");
            this.titleRes = getArguments().getInt("ARG_S1");
            this.subtitleRes = getArguments().getInt("ARG_S2");
            this.messageRes = getArguments().getInt("ARG_S3");
        }
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_time_blocker_dialog, viewGroup, false);
        ButterKnife.bind(this, inflate);
        WindowManager.LayoutParams layoutParams = getDialog().getWindow().getAttributes();
        // 81 is Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL (80 | 1).
        layoutParams.gravity = 81;
        getDialog().getWindow().requestFeature(1);
        getDialog().getWindow().setAttributes(layoutParams);
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().requestWindowFeature(1);
        getDialog().setCancelable(false);
        // This call also makes the dialog cancelable again, so Back and an outside tap both close
        // it despite setCancelable(false) just above.
        getDialog().setCanceledOnTouchOutside(true);
        this.tvTitle.setText(this.titleRes);
        this.tvSubtitle.setText(this.subtitleRes);
        this.tvMessage.setText(this.messageRes);
        // Clears the container so that it holds only the rows added below.
        this.llCheckoutOptions.removeAllViews();
        ArrayList<String> checkoutOptionsList = this.checkoutOptionsList;
        // Labels and times are paired by index only when both lists are non-null, non-empty and of
        // equal length. For example, ["A","B"] with ["10:00","11:00"] gives two rows.
        if (checkoutOptionsList == null || this.timeList == null || checkoutOptionsList.size() <= 0 || this.timeList.size() <= 0 || this.checkoutOptionsList.size() != this.timeList.size()) {
            // If options exist but the lists are empty or of unequal length, no row is added. For
            // example, ["A","B"] with ["10:00"] leaves the container empty.
            ArrayList<String> checkoutOptions = this.checkoutOptionsList;
            if (checkoutOptions == null) {
                // Without checkout options only the first time is shown
                ArrayList<String> timeList = this.timeList;
                if (timeList != null && timeList.size() > 0) {
                    LinearLayout linearLayout = (LinearLayout) layoutInflater.inflate(R.layout.item_chechout_blocker, this.llCheckoutOptions, false);
                    ((TextView) linearLayout.findViewById(R.id.tvCheckoutTime)).setText(this.timeList.get(0));
                    this.llCheckoutOptions.addView(linearLayout);
                }
            }
        } else {
            for (int i = 0; i < this.checkoutOptionsList.size(); i++) {
                LinearLayout linearLayout2 = (LinearLayout) layoutInflater.inflate(R.layout.item_chechout_blocker, this.llCheckoutOptions, false);
                TextView textView = (TextView) linearLayout2.findViewById(R.id.tvCheckoutLabel);
                textView.setText(this.checkoutOptionsList.get(i));
                Utility.setUnderLineText(textView, this.checkoutOptionsList.get(i));
                ((TextView) linearLayout2.findViewById(R.id.tvCheckoutTime)).setText(this.timeList.get(i));
                this.llCheckoutOptions.addView(linearLayout2);
            }
        }
        this.ivClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View view) {
                TimeBlockerDialogFragment.this.dismiss();
            }
        });
        return inflate;
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
