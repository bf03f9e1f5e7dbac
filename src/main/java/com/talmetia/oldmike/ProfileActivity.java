/*
 * Profile screen that shows the user's name and email and turns taps into actions: a location
 * toggle stored in SettingsManager, the password-change screen, the privacy policy page, and two
 * prefilled emails about personal data or account deletion. The privacy link, privacy email and
 * restaurant name are read from SettingsManager. onCreate calls getRestaurantInfo, which fetches
 * and stores them when any is missing, so the policy and email actions depend on that fetch having
 * succeeded at some point.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.talmetia.oldmike.model.Restaurant;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileActivity extends AbsActivity implements View.OnClickListener {
    TextView tvName;
    TextView tvEmail;
    TextView tvPass;
    ImageView ivPrivacyPolicySwitcher;
    ImageView ivLocationSwitcher;
    TextView tvPrivacyPolicyText;
    TextView tvDeleteAccount;
    TextView tvAskAboutMyPersonalData;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_profile );
        tvHeaderTitle.setText( R.string.my_profile );

        ivLocationSwitcher = findViewById( R.id.img_on );
        ivLocationSwitcher.setOnClickListener( this );
        // The switcher's selected state mirrors the stored preference, and onClick flips both
        // together so they stay in step.
        ivLocationSwitcher.setSelected( SettingsManager.isLocationEnabled() );

        tvName = findViewById( R.id.tv_name );
        if ( User.get() != null ) tvName.setText( User.get().getName() );
        tvEmail = findViewById( R.id.tvEmail );
        tvEmail.setText( User.get().getEmail() );
        tvPass = findViewById( R.id.tv_pass );
        tvPass.setOnClickListener( this );
        ivPrivacyPolicySwitcher = findViewById( R.id.ivPrivacyPolicySwitcher );
        ivPrivacyPolicySwitcher.setOnClickListener( this );
        tvPrivacyPolicyText = findViewById( R.id.tvPrivacyPolicyText );
        tvPrivacyPolicyText.setOnClickListener( this );
        tvAskAboutMyPersonalData = findViewById( R.id.tvAskAboutMyPersonalData );
        tvAskAboutMyPersonalData.setOnClickListener( this );
        tvDeleteAccount = findViewById( R.id.tvDeleteAccount );
        tvDeleteAccount.setOnClickListener( this );
        getRestaurantInfo();
        hideLogo();
    }

    @Override
    public void onClick( View v ) {
        switch ( v.getId() ) {
            case R.id.tvAskAboutMyPersonalData:
                // Proceeds when at least one of the policy email or link is stored; with both
                // unset, such as before getRestaurantInfo's response arrives, the tap does
                // nothing.
                if ( SettingsManager.getPrivacyPolicyEmail() == null && SettingsManager.getPrivacyPolicyLink() == null )
                    break;
                Intent emailIntent = new Intent( Intent.ACTION_SENDTO );
                // ACTION_SENDTO with a bare mailto: URI limits the chooser to email apps, while
                // the recipient, subject and body come from the extras.
                emailIntent.setData( Uri.parse( "mailto:" ) );
                emailIntent.putExtra( Intent.EXTRA_EMAIL, new String[]{SettingsManager.getPrivacyPolicyEmail()} );
                emailIntent.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.ask_about_my_personal_data_subject, SettingsManager.getRestaurantName(), User.get().getEmail() ) );
                // The body format receives the restaurant name twice, then the user's name, email
                // and id as a string, so the placeholders in ask_about_my_personal_data_body must
                // follow that order.
                emailIntent.putExtra( Intent.EXTRA_TEXT, getString( R.string.ask_about_my_personal_data_body, SettingsManager.getRestaurantName(), SettingsManager.getRestaurantName(), User.get().getName(), User.get().getEmail(), String.valueOf( User.get().getId() ) ) );

                startActivity( Intent.createChooser( emailIntent, "Send Email" ) );
                break;
            case R.id.tvDeleteAccount:
                // Same guard and same mail layout as the personal-data request, only with the
                // delete_my_account subject and body strings.
                if ( SettingsManager.getPrivacyPolicyEmail() == null && SettingsManager.getPrivacyPolicyLink() == null )
                    break;
                Intent emailIntentD = new Intent( Intent.ACTION_SENDTO );
                emailIntentD.setData( Uri.parse( "mailto:" ) );
                emailIntentD.putExtra( Intent.EXTRA_EMAIL, new String[]{SettingsManager.getPrivacyPolicyEmail()} );
                emailIntentD.putExtra( Intent.EXTRA_SUBJECT, getString( R.string.delete_my_account_subject, SettingsManager.getRestaurantName(), User.get().getEmail() ) );
                emailIntentD.putExtra( Intent.EXTRA_TEXT, getString( R.string.delete_my_account_body, SettingsManager.getRestaurantName(), SettingsManager.getRestaurantName(), User.get().getName(), User.get().getEmail(), String.valueOf( User.get().getId() ) ) );

                startActivity( Intent.createChooser( emailIntentD, "Send Email" ) );
                break;
            case R.id.tvPrivacyPolicyText:
                // The link is required here; a stored email alone is not enough to open the policy
                // page.
                if ( SettingsManager.getPrivacyPolicyLink() == null )
                    break;
                startActivity( new Intent( ProfileActivity.this, PrivacyPolicyWebViewActivity.class ).putExtra( PrivacyPolicyWebViewActivity.PRIVACY_POLICY, SettingsManager.getPrivacyPolicyLink() ) );
                break;
            case R.id.ivPrivacyPolicySwitcher:
                // The policy switch keeps no state; tapping it only shows a notice.
                showCustomToastBottom( ProfileActivity.this, getResources().getString( R.string.by_using_this_app_you_accept_our_privacy_policy_please_contact_us ), R.drawable.toast_warning, R.drawable.toast_yellow );
                break;
            case R.id.tv_pass:
                startActivity( new Intent( ProfileActivity.this, ChangePasswordActivity.class ) );
                break;
            case R.id.img_on:
                // The view's selected state, not a fresh read of SettingsManager, decides the new
                // value, so both must agree from onCreate on.
                if ( ivLocationSwitcher.isSelected() ) {
                    ivLocationSwitcher.setSelected( false );
                    SettingsManager.setLocationEnabled( false );
                } else {
                    ivLocationSwitcher.setSelected( true );
                    SettingsManager.setLocationEnabled( true );
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected int selectedMenuId() {
        return R.id.menu_profile;
    }

    @Override
    protected boolean isDrawerEnabled() {
        return true;
    }

    public void getRestaurantInfo() {
        // Fetches only when one of the three cached values is missing, so once all three are
        // stored later visits make no request. For example, a stored link and name with a null
        // email still triggers the fetch, which then overwrites all three.
        if ( SettingsManager.getPrivacyPolicyEmail() == null || SettingsManager.getPrivacyPolicyLink() == null || SettingsManager.getRestaurantName() == null ) {
            MyRetrofitCallWrapper<ApiResponse<Restaurant>> call = new MyRetrofitCallWrapper<>( App.get().getService().showInfoAboutTheRestaurant(), this, true );
            call.setResponseMessagePolicy( new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages() );
            call.enqueue( new Callback<ApiResponse<Restaurant>>() {
                @Override
                public void onResponse( Call<ApiResponse<Restaurant>> call, Response<ApiResponse<Restaurant>> response ) {
                    // A response without body or data leaves the stored values unchanged;
                    // onFailure does nothing here, and the next onCreate tries again.
                    if ( response.body() != null && response.body().getData() != null ) {
                        Restaurant restaurant = response.body().getData();
                        SettingsManager.setPrivacyPolicyLink( restaurant.getPrivacyPolicyUrl() );
                        SettingsManager.setPrivacyPolicyEmail( restaurant.getPrivacyPolicyEmail() );
                        SettingsManager.setRestaurantName( restaurant.getName() );
                    }
                }

                @Override
                public void onFailure( Call<ApiResponse<Restaurant>> call, Throwable t ) {

                }
            } );
        }
    }
}
