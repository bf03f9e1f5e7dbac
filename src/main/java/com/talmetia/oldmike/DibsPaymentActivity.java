/*
 * Runs a DIBS card payment in a WebView and reports the paid order to the backend. start packs the
 * order id, price, promo id and payment page path into the launching Intent. onCreate loads that
 * page and attaches a WebViewClient that checks each finished URL. Depending on the build flavor,
 * it either parses the result from the redirect URL's query string or waits for a URL containing a
 * fixed checkout address, then calls paymentAccepted. paymentAccepted adds order, customer and
 * payment-type fields, posts them with orderPay, and on success empties the cart, logs an
 * analytics event and returns to MainActivity.
 */
package com.talmetia.oldmike;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import dk.dorvatec.android.library.DibsPayment;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Response;

public class DibsPaymentActivity extends AppCompatActivity {

    static final private String TAG = "DIBS." + DibsPaymentActivity.class.getSimpleName();

    private static final String PROMO_ID = "promo_id";
    private static final String ORDER_ID = "order_id";
    private static final String PRICE = "price";
    /**
     * Extra key for the full payment page URL that the WebView loads.
     */
    private static final String DIBS = "dibs_full_path";

    /**
     * Payment page URL from the DIBS extra; it is only set when the Intent carries an order id.
     */
    String urlPath;
    WebView webview;
    /**
     * Non-cancelable loading dialog, shown while pages load in flavors outside the list checked in
     * the WebViewClient.
     */
    ProgressDialog pDialog;

    private DibsPayment paymentWindow;
    private Context context;
    /**
     * Order id kept as text, because start stores it with String.valueOf.
     */
    private String orderID;
    /**
     * -1 when the launching Intent has no promo id.
     */
    private Long promoID;
    /**
     * -1 when no price extra is present.
     */
    private double price;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_dibs_payment_library);
        // The WebView is only loaded and hooked up when an order id extra exists; start always
        // supplies one.
        if(getIntent().hasExtra(ORDER_ID) && getIntent().getExtras() != null){
            urlPath = getIntent().getStringExtra(DIBS);
            init();
            listener();
        }
        // These are read on every launch, even when the check above skipped the WebView setup.
        orderID = getIntent().getStringExtra(ORDER_ID);
        price = getIntent().getDoubleExtra(PRICE, -1);
        promoID = getIntent().getLongExtra(PROMO_ID, -1);


    }

    private void init(){
        webview = findViewById(R.id.webview);
        // JavaScript is enabled so the hosted payment page can run its scripts.
        webview.getSettings().setJavaScriptEnabled(true);

        // setCancelable(false) keeps Back from dismissing the dialog while a page loads.
        pDialog = new ProgressDialog(this);
        pDialog.setTitle("DIBS");
        pDialog.setMessage("Loading...");
        pDialog.setIndeterminate(false);
        pDialog.setCancelable(false);
        // Loading starts here, before listener installs the WebViewClient.
        webview.loadUrl(urlPath);
    }



    private void listener(){
        webview.setWebViewClient(new WebViewClient(){


            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // The dialog is shown only for flavors outside this list of thirteen names. The
                // same list is tested in onPageFinished and paymentAccepted, so a new flavor must
                // be added in all three places to behave consistently.
                if(!BuildConfig.FLAVOR.equalsIgnoreCase("ex2") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistroone") && !BuildConfig.FLAVOR.equalsIgnoreCase("thai") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrotwo") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrothree") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrofour") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrofive") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrosix") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistroseven") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistroeight") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistronine")  && !BuildConfig.FLAVOR.equalsIgnoreCase("dev") && !BuildConfig.FLAVOR.equalsIgnoreCase("live")){
                    pDialog.show();
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Flavors outside the list read the result from the redirect URL's query; listed
                // flavors instead wait for a URL containing the checkout address.
                if (!BuildConfig.FLAVOR.equalsIgnoreCase("ex2") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistroone") && !BuildConfig.FLAVOR.equalsIgnoreCase("thai") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrotwo") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrothree") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrofour") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrofive") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistroseven") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistrosix") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistroeight") && !BuildConfig.FLAVOR.equalsIgnoreCase("bistronine")  && !BuildConfig.FLAVOR.equalsIgnoreCase("dev") && !BuildConfig.FLAVOR.equalsIgnoreCase("live")) {
                    try {
                        // For example, a URL ending in ?statuscode=2&transact=77 yields
                        // dibs_payment[statuscode]=2 and dibs_payment[transact]=77, plus the two
                        // fixed entries that splitQuery always adds.
                        Map<String, String> map = splitQuery(new URL(url));

                        String payment = map.get("dibs_payment[statuscode]");
                        // Status code 2 reports the payment with the parsed map. Any code other
                        // than 2 or 13, or no code at all, leaves the page open with no action.
                        if (payment != null && payment.equals("2")) {
                            paymentAccepted(map);
                        } else if (payment != null && payment.equals("13")) {
                            // Status 13 stores the transaction value as the ticket for the current
                            // user id, then closes with RESULT_OK without calling orderPay.
                            SettingsManager.setTicket(String.valueOf(User.get().getId()), map.get("dibs_payment[transact]"));
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    } catch (MalformedURLException e) {
                        e.printStackTrace();
                    }

                    pDialog.dismiss();
                } else {
                    // This is a plain substring match, so any URL containing this text, whatever
                    // its path or query, triggers the payment report.
                    String address = "restaurant-checkout.example/payment";
                    if (url.contains(address)) {
                        // The map starts empty, so the request in this branch carries only the
                        // fields that paymentAccepted adds.
                        Map<String, String> map = new HashMap<>();


                        paymentAccepted(map);

                        pDialog.dismiss();
                    }
                }
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                return super.shouldOverrideUrlLoading(view, request);
            }
        });
    }

        /**
         * Turns a URL query into a map keyed by each decoded parameter name wrapped as
         * dibs_payment[name], with URL-decoded values, kept in query order by a LinkedHashMap. The
         * query is only split when it contains both '&' and '=', so a single-parameter query such
         * as ?statuscode=2 yields no parsed pairs. A repeated name keeps its last value. The
         * status and identifier entries are put after parsing, so they overwrite parsed keys of
         * the same name.
         */
        public static Map<String, String> splitQuery(URL url) throws UnsupportedEncodingException {
            Map<String, String> query_pairs = new LinkedHashMap<String, String>();
            String query = url.getQuery();

            if(query != null && query.contains("&") && query.contains("=")){
                String[] pairs = query.split("&");

                for (String pair : pairs) {
                    int idx = pair.indexOf("=");
                    // The split is at the first '=', so a=b=c maps dibs_payment[a] to b=c.
                    query_pairs.put("dibs_payment[" + URLDecoder.decode(pair.substring(0, idx), "UTF-8") + "]", URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
                }
            }
            query_pairs.put("dibs_payment[status]", "ACCEPTED");
            query_pairs.put("dibs_payment[dibsInternalIdentifier]", "a1111111111111111111111111111117");


            return query_pairs;
        }


    /**
     * The order id is stored as a string because onCreate reads it with getStringExtra and checks
     * whether it is present before loading the page.
     */
    public static void start(Context context, long orderID, double price, Long promoID, String fullPath) {
        final Intent intent = new Intent(context, DibsPaymentActivity.class);
        intent.putExtra(ORDER_ID, String.valueOf(orderID));
        intent.putExtra(PRICE, price);
        intent.putExtra(PROMO_ID, promoID);
        intent.putExtra(DIBS, fullPath);
        context.startActivity(intent);
    }

    /**
     * Mutates the given map, so in the status-2 path every parsed query entry is sent along with
     * the fields added here. The group id and code are cleared before the request is sent, so they
     * are gone whether or not it succeeds.
     */
    public void paymentAccepted(Map<String, String> map){
        SettingsManager.clearGroupId();
        SettingsManager.clearGroupCode();
        Long promoID;
        if(this.promoID != -1){
            promoID = this.promoID;
        }
        // orderID + "" turns a missing order id into the text "null" rather than failing.
        map.put("order_id", orderID + "");
        map.put("customer_id", User.get().getId() + "");

        // payment_type is dibs_easy for the listed flavors and dibs for every other flavor.
        if(BuildConfig.FLAVOR.equalsIgnoreCase("ex2") || BuildConfig.FLAVOR.equalsIgnoreCase("bistroone") || BuildConfig.FLAVOR.equalsIgnoreCase("thai") || BuildConfig.FLAVOR.equalsIgnoreCase("bistrotwo") || BuildConfig.FLAVOR.equalsIgnoreCase("bistrothree") || BuildConfig.FLAVOR.equalsIgnoreCase("bistrofour") || BuildConfig.FLAVOR.equalsIgnoreCase("bistrofive") || BuildConfig.FLAVOR.equalsIgnoreCase("bistrosix") || BuildConfig.FLAVOR.equalsIgnoreCase("bistroseven") || BuildConfig.FLAVOR.equalsIgnoreCase("bistroeight") || BuildConfig.FLAVOR.equalsIgnoreCase("bistronine")  || BuildConfig.FLAVOR.equalsIgnoreCase("dev") || BuildConfig.FLAVOR.equalsIgnoreCase("live")) {
            map.put("payment_type", "dibs_easy");
        } else {
            map.put("payment_type", "dibs");
        }
        map.put("source", "customer");
        MyRetrofitCallWrapper call = new MyRetrofitCallWrapper<>(App.get().getService().orderPay(map));
        // Only success messages are suppressed; any other message handling is left to the
        // wrapper's policy.
        call.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages());
        call.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                super.onResponse(call, response);
                Log.i(TAG, response.message());
                // A non-successful response leaves this screen open, with nothing done here beyond
                // the adapter's own handling.
                if(response.isSuccessful()){
                    // The cart is only cleared after the server reports success.
                    Cart.getInstance().clearCart();
                    Bundle params = new Bundle();
                    params.putString("DETAILS", orderID + " - customer - order_paid - dibs_easy - ANDROID - " + BuildConfig.VERSION_NAME + " - " + Consts.ANALYTICS_TIME.format(new Date()));
                    params.putString("ORDER_ID", orderID);
                    params.putString("PAYMENT_TYPE", orderID + " - dibs_easy");
                    App.get().getFirebaseAnalytics().logEvent("ORDER", params);
                    Log.i("DEVLOG", orderID + "");
                    // If MainActivity is already in the task, CLEAR_TOP closes this activity and
                    // any others above MainActivity.
                    Intent intent = new Intent(DibsPaymentActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP).setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra(MainActivity.PAYMENT_ACCEPTED, true);
                    startActivity(intent);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                // A transport failure closes the payment screen without setting a result.
                super.onFailure(call, t);
                finish();
            }

        });
    }
}
