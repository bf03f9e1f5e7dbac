/*
 * Launch screen that decides where the app goes next. Each onResume asks the server for the
 * pre-login settings, stores the shop-mode and guest flags, and shows a version dialog when the
 * server requires a newer build; otherwise a logged-in user goes to MainActivity and anyone else
 * to LoginActivity for a result. onActivityResult then opens MainActivity after a successful login
 * or closes the splash. onCreate also applies the app language and logs the signing key hashes of
 * a fixed package.
 */
package com.talmetia.oldmike;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.talmetia.oldmike.model.PreLoginFetch;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import javax.annotation.Nonnull;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SplashActivity extends AppCompatActivity {
    public static final String SHOW_CHOOSE_SHOP = "show_choose_shop";
    /**
     * Ties the login screen started in checkAndroidVersion to its handling in onActivityResult.
     */
    private static final int REQUEST_CODE_LOGIN = 1002;

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );
        setContentView( R.layout.activity_splash );
        App.get().changeLanguage();

        printKeyHash();

    }

    /**
     * Logs, for each signing certificate of the named package, a Base64 form of its SHA-1 digest;
     * if the package is not installed the error is logged and nothing else happens.
     */
    private void printKeyHash() {
        try {
            PackageInfo packageInfo = getPackageManager().getPackageInfo(
                    "com.talmetia.oldmike.lapassione",
                    PackageManager.GET_SIGNATURES);

            for ( Signature signature : packageInfo.signatures ) {
                MessageDigest messageDigest = MessageDigest.getInstance( "SHA" );
                messageDigest.update( signature.toByteArray() );
                String keyHash = Base64.encodeToString( messageDigest.digest(), Base64.DEFAULT );
                // Print the signing key hash to logcat
                Log.d("KeyHash:", keyHash);
            }

        } catch( PackageManager.NameNotFoundException | NoSuchAlgorithmException e) {
            Log.e("KeyHash:",e.toString());
        }
    }


    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so coming back to this screen repeats the version check and the
        // routing, unless the login's result has already closed it.
        if (!isFinishing())
            checkAndroidVersion();
    }

    public static void clearStart( Activity activity ) {
        // Starts the splash in a new task after clearing the current one, so every earlier
        // activity is dropped and routing begins again.
        activity.startActivity( new Intent( activity, SplashActivity.class ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK ) );
    }

    @Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data ) {
        super.onActivityResult( requestCode, resultCode, data );
        // Any result other than a successful login, such as backing out of the login screen,
        // closes the splash too.
        if ( requestCode == REQUEST_CODE_LOGIN && resultCode == RESULT_OK ) {
            finish();
            // SHOW_CHOOSE_SHOP is set to true on every route into MainActivity from this screen.
            startActivity( new Intent( this, MainActivity.class ).putExtra( SHOW_CHOOSE_SHOP, true ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
        } else finish();
    }

    private void checkAndroidVersion() {
        App.get().getService().preLoginFetch( "android", App.get().getVersionCode() ).enqueue( new Callback<ApiResponse<PreLoginFetch>>() {
            @Override
            public void onResponse( @Nonnull Call<ApiResponse<PreLoginFetch>> call, @Nonnull Response<ApiResponse<PreLoginFetch>> response ) {
                if (response.body() != null && response.body().getData() != null) {
                    SettingsManager.setShopMode( response.body().getData().isShopMode() );
                    SettingsManager.setGuestAllowed( response.body().getData().isGuestAllowed() );
                    // A higher server version than the installed one blocks: server 42 against
                    // installed 40 shows the dialog, while 40 against 40 continues.
                    if ( response.body().getData().getAppVersion().getAndroidVersion() > App.get().getVersionCode() ) {
                        RetrofitCallWrapper.showBadAppVersionDialog( SplashActivity.this );
                    } else {
                        if ( User.isLoggedIn() ) {
                            finish();
                            startActivity( new Intent( SplashActivity.this, MainActivity.class ).putExtra( SHOW_CHOOSE_SHOP, true ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
                        } else {
                            startActivityForResult( new Intent( SplashActivity.this, LoginActivity.class ), REQUEST_CODE_LOGIN );
                        }
                    }
                } else {
                    // A response without body or data is treated like an outdated app.
                    RetrofitCallWrapper.showBadAppVersionDialog( SplashActivity.this );
                }
            }

            @Override
            public void onFailure( @Nonnull Call<ApiResponse<PreLoginFetch>> call, @Nonnull Throwable t ) {
                // A failed request skips the version check and routes by login state alone.
                if ( User.isLoggedIn() ) {
                    finish();
                    startActivity( new Intent( SplashActivity.this, MainActivity.class ).putExtra( SHOW_CHOOSE_SHOP, true ).setFlags( Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP ) );
                } else {
                    startActivityForResult( new Intent( SplashActivity.this, LoginActivity.class ), REQUEST_CODE_LOGIN );
                }
            }
        } );
    }
}
