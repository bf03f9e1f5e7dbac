/*
 * Confirms and carries out the removal of one cart line, choosing between two paths by
 * User.get().isGroupOwner(): a local removal that posts AddToCart, or a server delete on the group
 * order followed by CartActivity.loadGroupCart(). Only the position travels in the arguments. The
 * CartItem is resolved at click time from the host's adapter, so the host must be a CartActivity
 * whose list has not shifted since the dialog opened.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.App;
import com.talmetia.oldmike.CartActivity;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.bus.AddToCart;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Asks before removing a cart line. position is CartAdapter's, header rows included, so the line
 * is looked up in the host CartActivity's adapter. A group owner's line is removed on the server,
 * and the group cart is then reloaded.
 */
public class DeleteFromCartDialog extends DialogFragment {
    private static final String POSITION = "position";

    public static DeleteFromCartDialog newInstance(int position) {
        Bundle args = new Bundle();
        args.putInt(POSITION, position);
        DeleteFromCartDialog dialog = new DeleteFromCartDialog();
        dialog.setArguments(args);
        return dialog;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_delete_cart_item, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(R.string.delete_from_cart);
        view.findViewById(R.id.btnYes).setOnClickListener(v -> {
            // The activity and item are read before dismiss() and kept in locals, so the network
            // callback below can still reach the activity after the dialog is gone.
            CartActivity activity = (CartActivity) getActivity();
            Cart.CartItem item = activity.getAdapter().getItem(getArguments().getInt(POSITION));
            dismiss();
            if (!User.get().isGroupOwner()) {
                Cart.getInstance().removeFromCart(item);
                // Also redraws the footer badge, which the Cart's own event does not.
                EventBus.getDefault().post(new AddToCart());
                return;
            }
            // The request is built from the saved group id and the line's server id, and the
            // wrapper is given the activity as its context.
            MyRetrofitCallWrapper<ApiResponse> wrapper = new MyRetrofitCallWrapper<>(App.get().getService().delete(SettingsManager.getGroupId(), item.getId(), "delete-item"), activity, true);
            wrapper.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse>() {
                @Override
                public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                    // Only a successful response triggers loadGroupCart; on failure nothing is
                    // reloaded and the shown group cart stays as it was.
                    if (response.isSuccessful())
                        activity.loadGroupCart();
                }
            });
        });
        // No and the close icon leave the cart untouched.
        view.findViewById(R.id.btnNo).setOnClickListener(v -> dismiss());
        view.findViewById(R.id.ivClose).setOnClickListener(v -> dismiss());
        return view;
    }
}
