/*
 * Blocks the app until the user accepts the privacy policy, using a dialog that cannot be
 * cancelled. An image toggles a selected state that gates the continue button. Continue sends
 * setPrivacyPolicy and copies the returned flag onto the current User. It saves that user in the
 * box store and dismisses only if the server reports acceptance. The other links open the policy
 * web page or draft an account-deletion email built from SettingsManager and User data.
 */
package com.talmetia.oldmike.dialog_fragment;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.talmetia.oldmike.AbsActivity;
import com.talmetia.oldmike.App;
import com.talmetia.oldmike.PrivacyPolicyWebViewActivity;
import com.talmetia.oldmike.R;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PrivacyPolicyFragmentDialog extends DialogFragment {

    public static PrivacyPolicyFragmentDialog newInstance() {
        PrivacyPolicyFragmentDialog dialog = new PrivacyPolicyFragmentDialog();
        Bundle args = new Bundle();
        dialog.setArguments(args);
        // Cancelability is turned off on the fragment here and again on the dialog in
        // onCreateDialog.
        dialog.setCancelable(false);
        return dialog;
    }

    /**
     * Holds 1 or 0 and must be set before onContinuePressed reads it.
     */
    private int privacyPolicy;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(DialogFragment.STYLE_NO_TITLE, android.R.style.Theme_Holo_Light_Dialog_NoActionBar_MinWidth);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_privacy_policy_dialog, container, false);
        Button btnContinue = view.findViewById(R.id.btnContinue);
        TextView tvDeleteAccount = view.findViewById(R.id.tvDeleteAccount);
        TextView tvPrivacyPolicy = view.findViewById(R.id.tvPrivacyPolicy);
        ImageView ivPrivacyPolicy = view.findViewById(R.id.ivPrivacyPolicy);
        // Each tap flips the selection. Alpha 0.5 only greys out the button, which stays
        // clickable, so its own handler checks the selection again.
        ivPrivacyPolicy.setOnClickListener(v -> {
            if (ivPrivacyPolicy.isSelected()) {
                ivPrivacyPolicy.setSelected(!ivPrivacyPolicy.isSelected());
                btnContinue.setAlpha(0.5F);
            } else {
                ivPrivacyPolicy.setSelected(!ivPrivacyPolicy.isSelected());
                btnContinue.setAlpha(1);

            }

        });

        // Nothing happens when no policy link is stored.
        tvPrivacyPolicy.setOnClickListener(v -> {
            if (SettingsManager.getPrivacyPolicyLink() != null) {
                startActivity(new Intent(getActivity(), PrivacyPolicyWebViewActivity.class).putExtra(PrivacyPolicyWebViewActivity.PRIVACY_POLICY, SettingsManager.getPrivacyPolicyLink()));
            }
        });
        btnContinue.setOnClickListener(v -> {
            if (ivPrivacyPolicy.isSelected()) {
                // Inside this branch the selection is true, so the value sent here is 1.
                privacyPolicy = ivPrivacyPolicy.isSelected() ? 1 : 0;
                onContinuePressed();
            } else {
                // Without acceptance, only a warning toast shows and no request is sent.
                AbsActivity.showCustomToastBottom(PrivacyPolicyFragmentDialog.this.getActivity(), getResources().getString(R.string.you_have_to_accept_the_privacy_policy_in_order_to_continue_using_the_app), R.drawable.toast_warning, R.drawable.toast_yellow);
            }

        });
        tvDeleteAccount.setOnClickListener(v -> {
            // The intent is built when either an email or a link is stored.
            if (SettingsManager.getPrivacyPolicyEmail() != null || SettingsManager.getPrivacyPolicyLink() != null) {
                Intent intent = new Intent(Intent.ACTION_SENDTO);
                intent.setData(Uri.parse("mailto:")); // only email apps should handle this
                intent.putExtra(Intent.EXTRA_EMAIL, new String[]{SettingsManager.getPrivacyPolicyEmail()});
                // The subject is formatted with the restaurant name and the user's email. The body
                // uses the restaurant name twice, then the user's name, email and id as a string.
                intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.delete_my_account_subject, SettingsManager.getRestaurantName(), User.get().getEmail()));
                intent.putExtra(Intent.EXTRA_TEXT, getString(R.string.delete_my_account_body, SettingsManager.getRestaurantName(),
                        SettingsManager.getRestaurantName(), User.get().getName(), User.get().getEmail(),
                        String.valueOf(User.get().getId())));
                startActivity(Intent.createChooser(intent, "Send Email"));
            }
        });
        return view;
    }

    private void onContinuePressed() {
        MyRetrofitCallWrapper call = new MyRetrofitCallWrapper<>(App.get().getService().setPrivacyPolicy(privacyPolicy), getActivity(), true);
        // Success messages are suppressed, so acceptance closes the dialog without a success
        // message.
        call.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
        call.enqueue(new Callback<ApiResponse<User>>() {
            @Override
            public void onResponse(Call<ApiResponse<User>> call, Response<ApiResponse<User>> response) {
                // A reply without data leaves the stored user unchanged and keeps the dialog open.
                if (response.body() != null && response.body().getData() != null) {
                    User user = response.body().getData();
                    User currentUser = User.get();
                    // Only the privacy flag is copied onto the current user. The put call then
                    // saves that user in the ObjectBox store.
                    currentUser.setPrivacy_policy(user.isPrivacy_policy());
                    App.get().getBoxStore().boxFor(User.class).put(currentUser);

                    // If the server returns false, the dialog stays up and the user must try
                    // again.
                    if (user.isPrivacy_policy())
                        PrivacyPolicyFragmentDialog.this.dismiss();

                }
            }

            @Override
            public void onFailure(Call<ApiResponse<User>> call, Throwable t) {
            }
        });
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog result = super.onCreateDialog(savedInstanceState);
        result.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        // Both back and outside taps are blocked, so the dialog closes only through an accepted
        // reply.
        result.setCancelable(false);
        result.setCanceledOnTouchOutside(false);
        return result;
    }


}
