package com.talmetia.oldmike.dialog_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

/**
 * Shows an "order ready" notification and marks it seen, so it does not open again.
 */
public class OrderReadyFragmentDialog extends DialogFragment {
    private static final String TITLE = "title";
    private static final String CONTENT = "content";
    private static final String ID = "id";

    public static OrderReadyFragmentDialog newInstance(String title, String content, long id) {
        Bundle args = new Bundle();
        args.putString(TITLE, title);
        args.putString(CONTENT, content);
        args.putLong(ID, id);
        OrderReadyFragmentDialog dialog = new OrderReadyFragmentDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
        if (savedInstanceState == null) {
            MyRetrofitCallWrapper<ApiResponse> wrapper = new MyRetrofitCallWrapper<>(App.get().getService().seenSingleNotification(getArguments().getLong(ID), SettingsManager.getActiveAccountId()), getActivity(), false);
            wrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages().dontShowErrorMessages());
            wrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter<>());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_info, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(getArguments().getString(TITLE));
        ((TextView) view.findViewById(R.id.tvMessage)).setText(getArguments().getString(CONTENT));
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.btnOk).setOnClickListener(v -> dismiss());
        return view;
    }
}
