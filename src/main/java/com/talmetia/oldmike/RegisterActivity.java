/*
 * Registration screen: validates email and password, requires the privacy-policy box to be ticked,
 * then sends the register request and finishes with RESULT_OK on success. Views are bound through
 * ButterKnife in onCreate, and onClick is the single handler for the registered views. Tapping the
 * policy text fetches the restaurant info, caches the policy link, policy email and restaurant
 * name in SettingsManager, and opens the policy URL in PrivacyPolicyWebViewActivity.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.talmetia.oldmike.model.Restaurant;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import org.calnedor.jutils.JUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RegisterActivity extends AbsActivity {

    @BindView(R.id.etName)
    EditText etName;
    @BindView(R.id.etEmail)
    EditText etEmail;
    @BindView(R.id.etPassword)
    EditText etPassword;
    @BindView(R.id.btnRegister)
    Button btnRegister;
    /**
     * Acts as a checkbox: its selected state is the user's acceptance of the privacy policy.
     */
    @BindView(R.id.ivPrivacyPolicy)
    ImageView ivPrivacyPolicy;
    @BindView(R.id.tvPrivacyPolicy)
    TextView tvPrivacyPolicy;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        ButterKnife.bind(this);
        getSupportActionBar().hide();
        hideFooter();
        ivPrivacyPolicy.setOnClickListener(this);

        tvPrivacyPolicy.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                // Checks run in order and stop at the first failure, which gets the error and the
                // focus: empty email, malformed email, empty password, then a password under six
                // characters. For example "abc12" fails the length check and "abc123" passes.
                if (etEmail.getText().length() == 0) {
                    etEmail.setError(getString(R.string.error_empty_email));
                    etEmail.requestFocus();
                } else if (!JUtils.isEmailValid(etEmail.getText())) {
                    etEmail.setError(getString(R.string.error_invalid_email));
                    etEmail.requestFocus();
                } else if (etPassword.getText().length() == 0) {
                    etPassword.setError(getString(R.string.error_no_password));
                    etPassword.requestFocus();
                } else if (etPassword.getText().length() < 6) {
                    etPassword.setError(getString(R.string.error_short_password));
                    etPassword.requestFocus();
                } else {
                    // Acceptance is checked only after the fields are valid, and it shows a toast
                    // instead of a field error.
                    if (!ivPrivacyPolicy.isSelected()) {
                        showCustomToastBottom(this, getResources().getString(R.string.you_must_to_accept_privacy_policy), R.drawable.toast_warning, R.drawable.toast_yellow);
                        return;
                    }
                    // The password is passed in two argument positions, followed by the acceptance
                    // flag as 1 or 0 (1 here, after the check above), the app's version code and
                    // the platform name.
                    new MyRetrofitCallWrapper<>(App.get().getService()
                            .register(etName.getText().toString(), etEmail.getText().toString(), etPassword.getText().toString(), etPassword.getText().toString(), ivPrivacyPolicy.isSelected() ? 1 : 0, App.get().getVersionCode(), "android"), this, true)
                            .enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<User>>() {
                                @Override
                                public void onResponse(@NonNull Call<ApiResponse<User>> call, @NonNull Response<ApiResponse<User>> response) {
                                    final User user = response.body().getData();

                                    // RESULT_OK tells the caller that registration succeeded
                                    // before this screen closes.
                                    RegisterActivity.this.setResult(RESULT_OK);
                                    finish();
                                }

                                @Override
                                public void onFailure(@NonNull Call<ApiResponse<User>> call, @NonNull Throwable e) {
                                    super.onFailure(call, e);
                                }
                            });

                    // The keyboard is hidden right after the request is queued, without waiting
                    // for its response.
                    InputMethodManager imm = (InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(etEmail.getWindowToken(), 0);
                }
                break;

            case R.id.tvHaveAccount:
                finish();
                break;
            case R.id.ivPrivacyPolicy:
                // Each tap flips the acceptance state.
                ivPrivacyPolicy.setSelected(!ivPrivacyPolicy.isSelected());
                break;
            case R.id.tvPrivacyPolicy:
                getRestaurantInfo();
                break;
        }
    }

    public void getRestaurantInfo() {
        // Unlike ProfileActivity, this asks the server on every tap, even when the values are
        // already stored.
        MyRetrofitCallWrapper<ApiResponse<Restaurant>> call = new MyRetrofitCallWrapper<>(App.get().getService().showInfoAboutTheRestaurant(), this, true);
        call.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
        call.enqueue(new Callback<ApiResponse<Restaurant>>() {
            @Override
            public void onResponse(Call<ApiResponse<Restaurant>> call, Response<ApiResponse<Restaurant>> response) {
                // The page opens only when the response carries data, and its URL comes straight
                // from the response, not from SettingsManager. onFailure does nothing, so a failed
                // request leaves the screen unchanged.
                if (response.body() != null && response.body().getData() != null) {
                    Restaurant restaurant = response.body().getData();
                    SettingsManager.setPrivacyPolicyLink(restaurant.getPrivacyPolicyUrl());
                    SettingsManager.setPrivacyPolicyEmail(restaurant.getPrivacyPolicyEmail());
                    SettingsManager.setRestaurantName(restaurant.getName());
                    startActivity(new Intent(RegisterActivity.this, PrivacyPolicyWebViewActivity.class).putExtra(PrivacyPolicyWebViewActivity.PRIVACY_POLICY, restaurant.getPrivacyPolicyUrl()));
                }
            }

            @Override
            public void onFailure(Call<ApiResponse<Restaurant>> call, Throwable t) {

            }
        });
    }
}
