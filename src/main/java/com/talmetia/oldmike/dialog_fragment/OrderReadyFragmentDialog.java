/*
 * Shows a server notification's title and text through InfoDialog and reports it seen to the
 * server once. All three values travel in the arguments, so a recreated dialog can redraw itself.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

/**
 * Shows an "order ready" notification and marks it seen, so it does not open again.
 */
public class OrderReadyFragmentDialog extends InfoDialog {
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
        // savedInstanceState is null only on first creation, so a rotation or other recreation
        // does not send the seen call again.
        if (savedInstanceState == null) {
            // The notification id comes from the arguments and the account from SettingsManager's
            // active account.
            MyRetrofitCallWrapper<ApiResponse> wrapper = new MyRetrofitCallWrapper<>(App.get().getService().seenSingleNotification(getArguments().getLong(ID), SettingsManager.getActiveAccountId()), getActivity(), false);
            // Both success and error messages are suppressed, and the empty CallbackAdapter
            // ignores the result, so a failed call shows nothing and the dialog stays as it is.
            wrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages().dontShowErrorMessages());
            wrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter<>());
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return infoView(inflater, container, getArguments().getString(TITLE), getArguments().getString(CONTENT));
    }
}
