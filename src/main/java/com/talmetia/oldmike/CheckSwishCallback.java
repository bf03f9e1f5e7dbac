/*
 * Handles the payment-status replies for a Swish payment and drives the polling loop in
 * BillActivity. On success it clears the cart and group data, logs an ORDER analytics event and
 * returns to MainActivity. Otherwise it calls checkSwishPayed again after 10 seconds, up to 20
 * times as counted in pollCount, then resets the count, hides the progress dialog and shows an
 * error. A failure whose message is "404" stops at once.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import androidx.annotation.NonNull;

import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import java.util.Date;

import retrofit2.Call;
import retrofit2.Response;

class CheckSwishCallback extends RetrofitCallWrapper.CallbackAdapter {

    final BillActivity activity;

    CheckSwishCallback(BillActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(@NonNull Call call, @NonNull Response response) {
        super.onResponse(call, response);
        if (response.isSuccessful()) {
            Cart.getInstance().clearCart();
            SettingsManager.clearGroupId();
            SettingsManager.clearGroupCode();
            Bundle bundle = new Bundle();

            // The event details join order id, source, payment type, platform, app version and
            // time, separated by " - ".
            bundle.putString("DETAILS", activity.orderID + " - customer - order_paid - swish - ANDROID - " + BuildConfig.VERSION_NAME + " - "
                    + Consts.ANALYTICS_TIME.format(new Date()));
            bundle.putString("ORDER_ID", activity.orderID + "");
            bundle.putString("PAYMENT_TYPE", "swish");
            App.get().getFirebaseAnalytics().logEvent("ORDER", bundle);
            Log.i("PAYMENT", activity.orderID + "");
            activity.showCustomToast(activity.getString(R.string.successfully_send_order), R.drawable.toast_success_large);
            activity.startActivity(new Intent(activity, MainActivity.class)
                    .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
                    .putExtra(MainActivity.PAYMENT_ACCEPTED, true));
        } else {
            // poll again until the payment is confirmed or the retries run out
            if (activity.pollCount < 20) {
                // The first check plus 20 retries, 10 seconds apart, cover roughly 200 seconds.
                new Handler().postDelayed(() -> activity.checkSwishPayed(), 10000);
                activity.pollCount++;
            } else {
                activity.pollCount = 0;
                activity.progressDialog.hide();
                activity.showCustomToast(response.message(), R.drawable.toast_danger);
            }


        }
    }

    @Override
    public void onFailure(@NonNull Call call, @NonNull Throwable t) {
        // A failure whose message is not "404" is treated as not yet paid and retried.
        if (!"404".equalsIgnoreCase(t.getMessage())) {
            if (activity.pollCount < 20) {
                new Handler().postDelayed(() -> activity.checkSwishPayed(), 10000);
                activity.pollCount++;

            } else {
                activity.pollCount = 0;
                activity.progressDialog.hide();
                activity.showCustomToast(activity.getResources().getString(R.string.order_is_not_paid), R.drawable.toast_danger);

            }
        } else {
            activity.pollCount = 0;
            activity.progressDialog.hide();
            activity.showCustomToast(activity.getResources().getString(R.string.order_is_not_paid), R.drawable.toast_danger);

        }
    }
}
