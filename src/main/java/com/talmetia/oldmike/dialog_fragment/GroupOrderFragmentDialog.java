/*
 * Shows the current group-order code and creates a group on the server when none is stored yet. In
 * onCreateView, if SettingsManager holds no group code, a spinner shows while createGroup is sent
 * with the user id, the cart JSON and the chosen shop id. A good reply shows the code, stores the
 * code and id in SettingsManager, merges the returned items into the Cart singleton and posts
 * CreatedGroupCode on the EventBus. If a code is already stored, it is shown with a cancel button.
 * Cancelling clears the stored code, id and cart, posts CreatedGroupCode and Refresh, then
 * dismisses.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.bus.CreatedGroupCode;
import com.talmetia.oldmike.bus.Refresh;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.GroupOrderResponse;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

public class GroupOrderFragmentDialog extends DialogFragment implements View.OnClickListener {

    /**
     * The arguments bundle is empty and nothing in the dialog reads it.
     */
    public static GroupOrderFragmentDialog newInstance() {
        GroupOrderFragmentDialog dialog = new GroupOrderFragmentDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        return dialog;
    }

    private ProgressBar pbLoading;
    private TextView tvId;
    private Button btnCancel;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The style is set here because it must be in place before onCreateDialog builds the
        // dialog.
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_group_order_fragment_dialog, container, false);

        ImageView ivClose = view.findViewById(R.id.ivClose);
        ivClose.setOnClickListener(this);
        pbLoading = view.findViewById(R.id.pbLoading);
        tvId = view.findViewById(R.id.tv_id);
        btnCancel = view.findViewById(R.id.btnCancel);
        btnCancel.setOnClickListener(this);

        // The stored group code is the shared state that picks the path. With no code, each new
        // view sends a fresh createGroup request.
        if (SettingsManager.getGroupCode() == null) {
            tvId.setVisibility(View.GONE);
            pbLoading.setVisibility(View.VISIBLE);
            // The success path below never shows this button again, so cancel only appears when
            // the dialog is opened with a code already stored.
            btnCancel.setVisibility(View.GONE);

            Call<ApiResponse<GroupOrderResponse>> request = App.get().getService().createGroup(User.get().getId(), Cart.getInstance().getCartJson(), Cart.getInstance().getChosenShopId());
            new MyRetrofitCallWrapper<>(request, this.getActivity(), true).enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<GroupOrderResponse>>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse<GroupOrderResponse>> call, @NonNull Response<ApiResponse<GroupOrderResponse>> response) {
                    // Only a successful reply with data changes anything. Otherwise the spinner
                    // stays and the code stays hidden.
                    if (response.isSuccessful() && response.body().getData() != null) {
                        GroupOrderResponse groupOrderResponse = response.body().getData();
                        tvId.setVisibility(View.VISIBLE);
                        tvId.setText(groupOrderResponse.getGroup_code());
                        pbLoading.setVisibility(View.GONE);

                        // Once the code is stored, later openings take the else branch and show it
                        // without any request.
                        SettingsManager.setGroupCode(groupOrderResponse.getGroup_code());
                        SettingsManager.setGroupId(groupOrderResponse.getId());

                        // The items returned by the server are merged into the shared Cart.
                        Cart.getInstance().addItemsToCart(groupOrderResponse.getItems(), true);
                        // The event lets subscribers react to the new group.
                        EventBus.getDefault().post(new CreatedGroupCode());
                    }
                }
            });
        } else {
            btnCancel.setVisibility(View.VISIBLE);
            tvId.setVisibility(View.VISIBLE);
            pbLoading.setVisibility(View.GONE);
            tvId.setText(SettingsManager.getGroupCode());
        }

        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ivClose:
                dismiss();
                break;
            case R.id.btnCancel: {
                // The cancel request carries the code currently stored in SettingsManager.
                MyRetrofitCallWrapper retrofitCallWrapper = new MyRetrofitCallWrapper<>(App.get().getService().cancelGroupCode(User.get().getId(), SettingsManager.getGroupCode()), this.getActivity(), true);
                retrofitCallWrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter() {
                    @Override
                    public void onResponse(@NonNull Call call, @NonNull Response response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            // State is cleared only on a successful reply. On failure the code, id
                            // and cart stay and the dialog remains open.
                            SettingsManager.clearGroupCode();
                            SettingsManager.clearGroupId();
                            Cart.getInstance().clearCart();
                            // The same CreatedGroupCode event is posted as on creation, followed
                            // by Refresh, before the dialog closes.
                            EventBus.getDefault().post(new CreatedGroupCode());
                            EventBus.getDefault().post(new Refresh());
                            dismiss();
                        }
                    }
                });
            }
            break;
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog result = super.onCreateDialog(savedInstanceState);
        // The feature is requested on the fresh dialog, before the fragment sets its content,
        // because window features cannot be requested once content is added.
        result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        return result;
    }

}
