/*
 * Shows the bill for the current cart, applies an optional promo code and tip, and takes payment
 * through DIBS-style card payment or Swish. The field price holds the cart total, sum the total
 * after discount and tip the added tip; calculateSum adds the last two for display, but the
 * payment amounts are built from sum alone. Checkout opens a payment-choice dialog, and the dialog
 * callbacks set useSavedCard and saveNewCard before calling order. order places the order, or
 * finishes the group order when the user owns a group, and then either opens DibsPaymentActivity
 * or charges a saved card. The Swish path runs orderSwish, then getPaymentToken launches the app,
 * and the result starts polling through checkSwishPayed and CheckSwishCallback, which share
 * orderID, pollCount and progressDialog with this activity.
 */
package com.talmetia.oldmike;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.talmetia.oldmike.dialog_fragment.ChoosePaymentServicesDialog;
import com.talmetia.oldmike.dialog_fragment.SaveCardDialog;
import com.talmetia.oldmike.dialog_fragment.UseSavedCardDialog;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.OrderPlaceResponse;
import com.talmetia.oldmike.model.PayResponse;
import com.talmetia.oldmike.model.PromoCode;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.model.Vatresponse;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.SettingsManager;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.math.BigInteger;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Objects;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener for all three checkout dialogs, so the flags set in their callbacks decide
 * which branch order and finishGroupOrder take.
 */
public class BillActivity extends AbsActivity
        implements View.OnClickListener, ChoosePaymentServicesDialog.ChoosePaymentListener,
        UseSavedCardDialog.UseSavedCardListener, SaveCardDialog.ChooseToSaveCardListener {
    /**
     * Request codes that onActivityResult dispatches on: PROMOCODE for ChooseCodeActivity,
     * SWISH_REQUEST_CODE for the Swish app launch and SAVECARD for every DibsPaymentActivity
     * launch.
     */
    private static final int PROMOCODE = 1001;
    private static final int SWISH_REQUEST_CODE = 1002;
    private static final int SAVECARD = 1003;

    /**
     * Intent extra keys read by DibsPaymentActivity; changing them here alone breaks that screen.
     */
    private static final String ORDER_ID = "order_id";
    private static final String PRICE = "price";
    private static final String PROMO_ID = "promo_id";
    private static final String DIBS = "dibs_full_path";

    /**
     * Set from the placeOrder response or from the group id, and read later by the payment calls
     * and by CheckSwishCallback; it is 0 until an order has been placed.
     */
    long orderID;
    /**
     * Cart total before any promo, read once in onCreate; calculateDiscount resets sum to it on
     * every call.
     */
    private double price;
    private TextView promo;
    Button btnChangePromo, btnAddTip, btnCheckout;
    private LinearLayout llVats;
    RelativeLayout rlAddTip;
    EditText etAddTip;
    TextView tvAddTip, tvKr, tvSum;
    /**
     * Null when no promo is chosen; set or cleared only from the ChooseCodeActivity result.
     */
    private PromoCode promoCode;
    /**
     * Chosen in SaveCardDialog; selects the preauth flag in getDibsPath and the account-prefixed
     * order id.
     */
    boolean saveNewCard;

    /**
     * Last key written by generateMd5key; orderDibsWithSavedCard sends this value, so getDibsPath
     * must have run for the same order id and sum first.
     */
    private String md5Key;

    /**
     * True once the user picks a stored card; switches getDibsPath and generateMd5key to the
     * ticket-based form.
     */
    boolean useSavedCard;

    private final String TAG_USE_SAVED_CARD_DIALOG = "UseSavedCardDialog";

    FrameLayout flFrameProgressBar;

    /**
     * tip comes from the tip field; sum is the discounted price and changes when a promo preview
     * response arrives.
     */
    double tip = 0;
    double sum = 0;

    String typeOfOrder;
    String subtypeOfOrder;

    /**
     * Stays 0 when the starting intent has no tableNumber extra.
     */
    int tableNumber;
    ProgressDialog progressDialog;
    /**
     * Swish status retry counter owned by CheckSwishCallback; it is reset to 0 once polling gives
     * up.
     */
    int pollCount;

    @Override
    @SuppressLint("SetTextI18n")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bill);
        pollCount = 0;
        // Non-cancelable so the user cannot leave the screen while CheckSwishCallback is still
        // polling; only that callback hides it.
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);
        progressDialog.setMessage(getString(R.string.swis_payment_check));

        flFrameProgressBar = findViewById(R.id.flFrameProgresBar);
        btnChangePromo = findViewById(R.id.btnChangePromo);

        // Guests get no promo button, so promoCode stays null for them.
        if (User.get().isGuest()) {
            btnChangePromo.setVisibility(View.GONE);
        }
        btnChangePromo.setOnClickListener(this);

        // requireNonNull throws if the activity was started without any extras.
        if (Objects.requireNonNull(getIntent().getExtras()).containsKey("promo_code_id"))
            btnChangePromo.setText(R.string.change_promo);


        btnCheckout = findViewById(R.id.btnCheckout);
        btnCheckout.setOnClickListener(this);
        btnAddTip = findViewById(R.id.btn_addTip);
        btnAddTip.setOnClickListener(this);
        rlAddTip = findViewById(R.id.rlAddTip);
        llVats = findViewById(R.id.llVats);

        tvAddTip = findViewById(R.id.tv_addTip);
        tvAddTip.setOnClickListener(this);
        tvKr = findViewById(R.id.tv_kr);
        tvKr.setOnClickListener(this);
        etAddTip = findViewById(R.id.et_addTip);
        // Pressing the editor action swaps the edit field back to the label, then recomputes the
        // shown total with the new tip.
        etAddTip.setOnEditorActionListener((v, actionId, event) -> {
            showKeyboard(false);
            etAddTip.setVisibility(View.GONE);
            tvAddTip.setText(etAddTip.getText());
            tvAddTip.setVisibility(View.VISIBLE);
            // A cleared field means no tip.
            tip = etAddTip.getText().length() > 0 ? Double.parseDouble(etAddTip.getText().toString()) : 0;
            tvSum.setText(Cart.newPrice(calculateSum()) + getString(R.string.kr));
            // Returning false lets the system also run its default handling for the action.
            return false;
        });
        price = Cart.getInstance().getTotalPrice().doubleValue();

        // VAT preview for the cart, with both success and error messages suppressed; when a body
        // arrives, addVats replaces any rows already shown.
        MyRetrofitCallWrapper<ApiResponse<Vatresponse>> call = new MyRetrofitCallWrapper<>(
                App.get().getService().vatsPreview(Cart.getInstance().getCartJson()),
                BillActivity.this,
                true);
        call.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy()
                .dontShowSuccessMessages()
                .dontShowErrorMessages());
        call.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<Vatresponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<Vatresponse>> call,
                                   @NonNull Response<ApiResponse<Vatresponse>> response) {
                super.onResponse(call, response);
                if (response.body() != null) {
                    Vatresponse data = response.body().getData();
                    addVats(data.getAdditionalProperties());
                }
            }
        });

        ((TextView) findViewById(R.id.tv_total)).setText(price + getString(R.string.kr));
        // promo and tvSum must be found before calculateDiscount runs, since it writes to both
        // views.
        promo = findViewById(R.id.tv_promocode);
        tvSum = findViewById(R.id.tv_sum);
        // promoCode is always null at this point, so this only sets sum to price, shows a zero
        // discount and the undiscounted total.
        sum = calculateDiscount();
        // type, subtype and tableNumber are later sent with placeOrder and setTypeofOrder.
        if (getIntent() != null && getIntent().getExtras() != null) {
            Bundle extras = getIntent().getExtras();
            typeOfOrder = extras.getString("type");
            subtypeOfOrder = extras.getString("subtype");

            if (getIntent().hasExtra("tableNumber")) {
                tableNumber = extras.getInt("tableNumber");
            }
        }

    }

    /**
     * Clears the VAT rows and inflates one row per map entry, numbered from 1 in the map's
     * iteration order; the key is the rate and the value the amount. For example an entry "12" ->
     * 30.5 shows "VAT 1 (12%)" and "30.5 kr".
     */
    @SuppressLint("SetTextI18n")
    private void addVats(Map<String, Object> additionalProperties) {

        llVats.removeAllViews();


        LayoutInflater inflater = LayoutInflater.from(this);
        int i = 1;
        for (Map.Entry<String, Object> entry : additionalProperties.entrySet()) {
            View view = inflater.inflate(R.layout.vat_layout, llVats, false);

            TextView tvName = view.findViewById(R.id.tvVat);
            TextView tvValue = view.findViewById(R.id.tvValue);

            tvName.setText("VAT " + i + " (" + entry.getKey() + "%)");
            tvValue.setText(entry.getValue() + " kr");

            llVats.addView(view);

            i++;
        }

    }

    /**
     * Total shown to the user, e.g. sum 200 and tip 20 give 220 before Cart.newPrice formats it.
     */
    public double calculateSum() {
        return sum + tip;
    }


    /**
     * Resets sum to price right away and returns that undiscounted value; with a promo set, it
     * also enqueues a preview whose response later overwrites sum with the server's final_price
     * and refreshes the VAT rows and the total.
     */
    public double calculateDiscount() {

        sum = price;
        if (promoCode != null) {

            ObjectMapper mapper = new ObjectMapper();
            try {
                String json = mapper.writeValueAsString(Cart.getInstance().getItems());
                Log.i("items", json);
                MyRetrofitCallWrapper<ApiResponse> promocode = new MyRetrofitCallWrapper<>(App.get().getService().promocodePreview(User.get().getId(), json, promoCode.getId()),
                        BillActivity.this, true);
                promocode.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy()
                        .dontShowErrorMessages()
                        .dontShowSuccessMessages());
                promocode.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            HashMap<String, Object> vats;
                            int sumInt;
                            try {
                                // The preview data is a nested map: data.order[0].final_price and
                                // data.order[0].vats. Jackson yields a Double for a decimal such
                                // as 150.5 but an Integer for a whole number such as 150, so the
                                // Double cast throws and the catch reads it as an int instead.
                                sum = (Double) ((LinkedHashMap<String, Object>) ((ArrayList<Object>) ((LinkedHashMap<String, Object>) response.body().getData()).get("order")).get(0)).get("final_price");
                                vats = (HashMap<String, Object>) ((HashMap<String, Object>) ((ArrayList<Object>) ((LinkedHashMap<String, Object>) response.body().getData()).get("order")).get(0)).get("vats");
                            } catch (ClassCastException e) {
                                sumInt = (int) ((LinkedHashMap<String, Object>) ((ArrayList<Object>) ((LinkedHashMap<String, Object>) response.body().getData()).get("order")).get(0)).get("final_price");
                                vats = (HashMap<String, Object>) ((HashMap<String, Object>) ((ArrayList<Object>) ((LinkedHashMap<String, Object>) response.body().getData()).get("order")).get(0)).get("vats");
                                sum = sumInt;
                            }
                            // Only "percentage" and "fixed" promo types update the label; any
                            // other type leaves it as it was.
                            if (promoCode.getType().equals("percentage")) {
                                promo.setText(promoCode.getValue() + getString(R.string.precentage));
                            } else if (promoCode.getType().equals("fixed")) {
                                promo.setText(promoCode.getValue() + getString(R.string.kr));
                            }
                            addVats(vats);

                        } else {
                            // On a rejected preview, sum keeps the undiscounted price set at the
                            // start of calculateDiscount.
                            showCustomToast(response.message(), R.drawable.toast_info);
                        }
                        tvSum.setText(Cart.newPrice(calculateSum()) + getString(R.string.kr));
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                        super.onFailure(call, t);
                        t.printStackTrace();
                    }
                });
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }

        } else {
            promo.setText("0" + getString(R.string.kr));
        }
        // Runs right after the enqueue, before any preview response, so the undiscounted total is
        // shown until the response updates it.
        tvSum.setText(Cart.newPrice(calculateSum()) + getString(R.string.kr));

        return sum;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Passes the current promo so ChooseCodeActivity can show it; the choice comes back
            // under PROMOCODE.
            case R.id.btnChangePromo:
                startActivityForResult(new Intent(this, ChooseCodeActivity.class).putExtra("chosenPromo", promoCode), PROMOCODE);
                break;
            case R.id.btnCheckout:
                showPaymentDialog();
                break;
            // Opens the tip entry the first time; after that, tapping the label or the currency
            // sign reopens it with the current text.
            case R.id.btn_addTip:
                btnAddTip.setVisibility(View.GONE);
                rlAddTip.setVisibility(View.VISIBLE);
                etAddTip.requestFocus();
                showKeyboard(true);
                break;
            case R.id.tv_addTip:
            case R.id.tv_kr:
                tvAddTip.setVisibility(View.GONE);
                etAddTip.setVisibility(View.VISIBLE);
                etAddTip.setText(tvAddTip.getText());
                showKeyboard(true);

                break;
        }
    }

    /**
     * Places the order and starts card payment. isReadyToPayForDibs is only passed on to the call
     * wrapper. A user who does not own a group places the cart as a new order; a group owner
     * instead sets the group's order type and then runs finishGroupOrder.
     */
    private void order(boolean isReadyToPayForDibs) {

        if (!User.get().isGroupOwner()) {

            ObjectMapper mapper = new ObjectMapper();
            try {
                String json = mapper.writeValueAsString(Cart.getInstance().getItems());
                Log.i("items", json);
                MyRetrofitCallWrapper<ApiResponse<OrderPlaceResponse>> orderPlace = new MyRetrofitCallWrapper<>(App.get().getService()
                        .placeOrder(
                                typeOfOrder,
                                User.get().getId(),
                                json,
                                tableNumber,
                                SettingsManager.getTakeawayTime(),
                                subtypeOfOrder,
                                SettingsManager.isShopMode() ? Long.valueOf(Cart.getInstance().getChosenShopId()) : null),
                        BillActivity.this, isReadyToPayForDibs);
                orderPlace.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy()
                        .dontShowErrorMessages()
                        .dontShowSuccessMessages());
                orderPlace.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<OrderPlaceResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse<OrderPlaceResponse>> call, @NonNull Response<ApiResponse<OrderPlaceResponse>> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            // orderID must be stored before any payment step, since getDibsPath,
                            // orderDibsWithSavedCard and later callbacks read the field.
                            orderID = response.body().getData().getId();
                            Long promoCodeId = null;
                            // Only a positive promo id is forwarded; otherwise the PROMO_ID extra
                            // is null.
                            if (promoCode != null && promoCode.getId() > 0) {
                                promoCodeId = promoCode.getId();
                            }
                            // The flavors in this list use the hosted checkout from
                            // getEasyDibsPath. The same list appears in finishGroupOrder and
                            // onDibs, so the three must be kept in step.
                            if (BuildConfig.FLAVOR.equalsIgnoreCase("ex2") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant01") || BuildConfig.FLAVOR.equalsIgnoreCase("thai") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant02") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant03") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant04") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant05") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant06") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant07") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant08") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant09") || BuildConfig.FLAVOR.equalsIgnoreCase("dev") || BuildConfig.FLAVOR.equalsIgnoreCase("live")) {
                                startActivityForResult(new Intent(BillActivity.this, DibsPaymentActivity.class)
                                        .putExtra(ORDER_ID, orderID + "")
                                        .putExtra(PRICE, sum)
                                        .putExtra(PROMO_ID, promoCodeId)
                                        .putExtra(DIBS, getEasyDibsPath(orderID + "", promoCode)), SAVECARD);
                            } else {
                                // The takeaway time is cleared once the order exists, so it does
                                // not carry over to the next order.
                                SettingsManager.setTakeawayTime(null);

                                // refreshes md5Key for the current sum
                                getDibsPath(orderID + "");

                                // A stored card is charged directly and needs the md5Key computed
                                // just above for this order id and sum.
                                if (useSavedCard) {
                                    orderDibsWithSavedCard(promoCodeId);
                                } else {
                                    getDibsPath(orderID + "");
                                    // Saving a new card prefixes the order id with the active
                                    // account id, e.g. account 7 and order 42 give "7_42";
                                    // getDibsPath is called with that same string so the key
                                    // matches the id sent.
                                    if (saveNewCard) {
                                        startActivityForResult(new Intent(BillActivity.this, DibsPaymentActivity.class)
                                                .putExtra(ORDER_ID, saveNewCard ? (SettingsManager.getActiveAccountId() + "_" + orderID) : (orderID + ""))
                                                .putExtra(PRICE, sum)
                                                .putExtra(PROMO_ID, promoCodeId)
                                                .putExtra(DIBS, getDibsPath(SettingsManager.getActiveAccountId() + "_" + orderID)), SAVECARD);
                                    } else {
                                        startActivityForResult(new Intent(BillActivity.this, DibsPaymentActivity.class)
                                                .putExtra(ORDER_ID, saveNewCard ? (SettingsManager.getActiveAccountId() + "_" + orderID) : (orderID + ""))
                                                .putExtra(PRICE, sum)
                                                .putExtra(PROMO_ID, promoCodeId)
                                                .putExtra(DIBS, getDibsPath(orderID + "")), SAVECARD);
                                    }
                                }
                            }
                        } else {
                            // Hides the overlay that onSavedCard or onYes showed before calling
                            // order.
                            showCustomToast(response.message(), R.drawable.toast_info);
                            flFrameProgressBar.setVisibility(View.GONE);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse<OrderPlaceResponse>> call, @NonNull Throwable t) {
                        super.onFailure(call, t);
                        flFrameProgressBar.setVisibility(View.GONE);
                    }
                });
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        } else {
            // Error messages from this call are left visible; only success messages are
            // suppressed.
            MyRetrofitCallWrapper finishOrder = new MyRetrofitCallWrapper<>(App.get().getService()
                    .setTypeofOrder(SettingsManager.getGroupId(), typeOfOrder, tableNumber, "type", subtypeOfOrder),
                    BillActivity.this, true);
            finishOrder.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy()
                    .dontShowSuccessMessages());
            finishOrder.enqueue(new RetrofitCallWrapper.CallbackAdapter() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {

                        finishGroupOrder();
                    } else {
                        showCustomToast(response.message(), R.drawable.toast_info);
                    }

                }

            });
        }

    }

    /**
     * Closes the group order, then pays for it under the group id. Outside the hosted-checkout
     * flavors, a new card always uses the account-prefixed id whatever saveNewCard holds.
     */
    private void finishGroupOrder() {
        MyRetrofitCallWrapper finishGroupOrder = new MyRetrofitCallWrapper<>(App.get().getService()
                .finishGroupOrder(SettingsManager.getGroupId(), "finish-group-order"),
                BillActivity.this, true);

        finishGroupOrder.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy()
                .dontShowSuccessMessages());
        finishGroupOrder.enqueue(new RetrofitCallWrapper.CallbackAdapter() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {

                    // The group id becomes the order id for every later payment step.
                    orderID = SettingsManager.getGroupId();
                    Long promoCodeId = null;
                    if (promoCode != null && promoCode.getId() > 0) {
                        promoCodeId = promoCode.getId();
                    }

                    if (BuildConfig.FLAVOR.equalsIgnoreCase("ex2") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant01") || BuildConfig.FLAVOR.equalsIgnoreCase("thai") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant02") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant03") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant04") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant05") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant06") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant07") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant08") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant09") || BuildConfig.FLAVOR.equalsIgnoreCase("dev") || BuildConfig.FLAVOR.equalsIgnoreCase("live")) {
                        startActivityForResult(new Intent(BillActivity.this, DibsPaymentActivity.class)
                                .putExtra(ORDER_ID, orderID + "")
                                .putExtra(PRICE, sum)
                                .putExtra(PROMO_ID, promoCodeId)
                                .putExtra(DIBS, getEasyDibsPath(orderID + "", promoCode)), SAVECARD);
                    } else {
                        // refreshes md5Key for the current sum
                        getDibsPath(orderID + "");

                        if (useSavedCard) {
                            orderDibsWithSavedCard(promoCodeId);
                        } else {
                            getDibsPath(orderID + "");
                            startActivityForResult(new Intent(BillActivity.this, DibsPaymentActivity.class)
                                    .putExtra(ORDER_ID, SettingsManager.getActiveAccountId() + "_" + orderID)
                                    .putExtra(PRICE, sum)
                                    .putExtra(PROMO_ID, promoCodeId)
                                    .putExtra(DIBS, getDibsPath(SettingsManager.getActiveAccountId() + "_" + orderID)), SAVECARD);
                        }
                    }

                } else {
                    showCustomToast(response.message(), R.drawable.toast_info);
                }
            }
        });
    }


    /**
     * Charges the stored card ticket for orderID. The amount is in minor units, e.g. sum 123.456
     * gives round(12345.6) = 12346. It is sent with currency code 752 and the md5Key already in
     * the field.
     */
    private void orderDibsWithSavedCard(Long promoCodeId) {
        int amount = (int) Math.round(sum * 100);

        Call<ResponseBody> call = App.get().getService().orderDibsWithSavedCard(orderID, amount, "752", "true", md5Key,
                "YOUR_MERCHANT_ID", "true", SettingsManager.getTicket(String.valueOf(User.get().getId())), promoCodeId);
        call.enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                if (response.isSuccessful()) {
                    String path = null;
                    try {
                        // string() reads the whole body once; an IOException leaves path null,
                        // which falls into the failure branch below.
                        path = response.body().string();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    // Only a text reply containing status=ACCEPTED counts as paid; its fields are
                    // parsed and passed on to paymentAccepted.
                    if (path != null && path.contains("status=ACCEPTED")) {
                        Map<String, String> stringMap;
                        try {
                            stringMap = splitQuery(path);
                            paymentAccepted(stringMap, promoCodeId);
                        } catch (UnsupportedEncodingException e) {
                            e.printStackTrace();
                        }
                    } else {
                        flFrameProgressBar.setVisibility(View.GONE);
                        showCustomToastBottom(BillActivity.this, getString(R.string.something_went_wrong), R.drawable.toast_danger, R.drawable.toast_red);
                    }
                } else {
                    flFrameProgressBar.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                Log.i("test", "test");
                flFrameProgressBar.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Records a card payment with the backend. The group id and code are cleared before the
     * request, then order, promo, customer and source fields are added to the parsed reply. The
     * cart is cleared only after the server accepts.
     */
    public void paymentAccepted(Map<String, String> map, Long promoCodeId) {
        SettingsManager.clearGroupId();
        SettingsManager.clearGroupCode();
        map.put("order_id", orderID + "");
        // With no promo, an empty string is sent rather than leaving the field out.
        map.put("promo_code_id", promoCodeId != null ? (promoCodeId + "") : "");
        map.put("customer_id", User.get().getId() + "");
        map.put("payment_type", "dibs");
        map.put("source", "customer");
        MyRetrofitCallWrapper<ApiResponse> orderWithDibs = new MyRetrofitCallWrapper<>(App.get().getService().orderPay(map));
        orderWithDibs.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy()
                .dontShowSuccessMessages());
        orderWithDibs.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse> call, @NonNull Response<ApiResponse> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    Cart.getInstance().clearCart();

                    startActivity(new Intent(BillActivity.this, MainActivity.class)
                            .putExtra(MainActivity.PAYMENT_ACCEPTED, true)
                            .setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
                            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                } else {
                    showCustomToastBottom(BillActivity.this, getString(R.string.something_went_wrong), R.drawable.toast_danger, R.drawable.toast_red);
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse> call, @NonNull Throwable t) {
                super.onFailure(call, t);
            }
        });
    }

    /**
     * Turns a reply such as "status=ACCEPTED&transact=9" into dibs_payment[status]=ACCEPTED and
     * dibs_payment[transact]=9, URL-decoding keys and values and keeping their order. Input with
     * no "&" or no "=" yields only the fixed entry added below.
     */
    public static Map<String, String> splitQuery(String url) throws UnsupportedEncodingException {
        Map<String, String> query_pairs = new LinkedHashMap<>();
        if (url != null && url.contains("&") && url.contains("=")) {
            String query = url;
            String[] pairs = query.split("&");
            for (String pair : pairs) {
                int idx = pair.indexOf("=");
                query_pairs.put("dibs_payment[" + URLDecoder.decode(pair.substring(0, idx) + "]", "UTF-8"), URLDecoder.decode(pair.substring(idx + 1), "UTF-8"));
            }
        }
        query_pairs.put("dibs_payment[dibsInternalIdentifier]", "a1111111111111111111111111111117");

        return query_pairs;

    }


    /**
     * Places the order the same way order does, then asks the backend for a Swish token. A group
     * owner skips setTypeofOrder, finishes the group order directly and clears the cart before
     * requesting the token.
     */
    private void orderSwish() {

        if (!User.get().isGroupOwner()) {

            ObjectMapper mapper = new ObjectMapper();
            try {
                String json = mapper.writeValueAsString(Cart.getInstance().getItems());
                Log.i("items", json);

                MyRetrofitCallWrapper<ApiResponse<OrderPlaceResponse>> orderPlace = new MyRetrofitCallWrapper<>(App.get().getService()
                        .placeOrder(
                                typeOfOrder,
                                User.get().getId(),
                                json,
                                tableNumber,
                                SettingsManager.getTakeawayTime(),
                                subtypeOfOrder,
                                SettingsManager.isShopMode() ? Long.valueOf(Cart.getInstance().getChosenShopId()) : null),
                        BillActivity.this, true);
                orderPlace.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy()
                        .dontShowErrorMessages()
                        .dontShowSuccessMessages());
                orderPlace.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<OrderPlaceResponse>>() {
                    @Override
                    public void onResponse(@NonNull Call<ApiResponse<OrderPlaceResponse>> call, @NonNull Response<ApiResponse<OrderPlaceResponse>> response) {
                        super.onResponse(call, response);
                        if (response.isSuccessful()) {
                            orderID = response.body().getData().getId();

                            // The token request launches the Swish app when it succeeds; the
                            // result comes back under SWISH_REQUEST_CODE.
                            getPaymentToken(response.body().getData().getId());
                            SettingsManager.setTakeawayTime(null);

                        } else {
                            showCustomToast(response.message(), R.drawable.toast_info);
                        }
                    }

                    @Override
                    public void onFailure(@NonNull Call<ApiResponse<OrderPlaceResponse>> call, @NonNull Throwable t) {
                        super.onFailure(call, t);
                    }
                });
            } catch (JsonProcessingException e) {
                e.printStackTrace();
            }
        } else {
            MyRetrofitCallWrapper finishGroupOrder = new MyRetrofitCallWrapper<>(App.get().getService()
                    .finishGroupOrder(SettingsManager.getGroupId(), "finish-group-order"),
                    BillActivity.this, true);

            finishGroupOrder.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy()
                    .dontShowSuccessMessages());

            finishGroupOrder.enqueue(new RetrofitCallWrapper.CallbackAdapter() {
                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) {
                    super.onResponse(call, response);
                    if (response.isSuccessful()) {

                        orderID = SettingsManager.getGroupId();
                        Cart.getInstance().clearCart();
                        getPaymentToken(orderID);
                    } else {
                        showCustomToast(response.message(), R.drawable.toast_info);
                    }
                }
            });
        }
    }

    /**
     * Looks up each dialog by the tag it was shown with, so these tags must match the ones used in
     * the show calls; dialogs that are not showing are skipped.
     */
    public void dismissAllDialogs(FragmentManager fragmentManager) {
        DialogFragment saveCardDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("SaveCardDialog");
        DialogFragment useSavedCardDialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag(TAG_USE_SAVED_CARD_DIALOG);
        DialogFragment dialog = (DialogFragment) getSupportFragmentManager().findFragmentByTag("ChoosePaymentServicesDialog");

        if (useSavedCardDialog != null) {
            useSavedCardDialog.dismiss();
        }
        if (saveCardDialog != null) {
            saveCardDialog.dismiss();
        }
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // ChooseCodeActivity returns either the chosen promo under "promo_code_id" or a "cancel"
        // extra; each case recomputes the discount and relabels the button.
        if (requestCode == PROMOCODE && resultCode == RESULT_OK) {
            if (data != null) {
                if (data.getExtras() != null && data.getExtras().containsKey("promo_code_id")) {
                    promoCode = data.getParcelableExtra("promo_code_id");
                    calculateDiscount();
                    btnChangePromo.setText(R.string.change_promo);
                    calculateDiscount();
                } else if (data.getExtras().containsKey("cancel")) {
                    promoCode = null;
                    calculateDiscount();
                    btnChangePromo.setText(R.string.promo_code);
                    calculateDiscount();
                }

            }
        } else if (requestCode == SAVECARD && resultCode == RESULT_OK) {
            Long promoCodeId = null;
            if (promoCode != null && promoCode.getId() > 0) {
                promoCodeId = promoCode.getId();
            }
            orderDibsWithSavedCard(promoCodeId);
        } else if (requestCode == SWISH_REQUEST_CODE) {
            checkSwishPayed();
        }
    }


    /**
     * Shows the blocking dialog and asks the backend whether the stored Swish token is paid;
     * CheckSwishCallback calls this again to retry.
     */
    final void checkSwishPayed() {
        progressDialog.show();
        MyRetrofitCallWrapper wrapper = new MyRetrofitCallWrapper<>(App.get().getService().checkPay(getPaymentRequestToken()),
                BillActivity.this, false);
        wrapper.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy().dontShowSuccessMessages().dontShowErrorMessages());
        wrapper.enqueue(new CheckSwishCallback(this));
    }

    private void showKeyboard(boolean isOpen) {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (isOpen) {
            imm.showSoftInput(etAddTip, InputMethodManager.SHOW_IMPLICIT);
        } else {
            imm.hideSoftInputFromWindow(etAddTip.getWindowToken(), 0);
        }
    }

    /**
     * getApplicationInfo throws NameNotFoundException when the package is absent, which maps to
     * false.
     */
    private boolean isSwishAppInstalled(Context context, String packagename) {
        try {
            PackageManager packageManager = context.getPackageManager();
            packageManager.getApplicationInfo(packagename, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static boolean startSwish(Activity activity, String token, String callbackurl, int request_code) {
        boolean startedSwishApp = true;
        if (token != null && token.length() != 0 && callbackurl != null && callbackurl.length() != 0 && activity != null) {
            Uri uri = Uri.parse("swish://paymentrequest?token=" + token + "&callbackurl=" + callbackurl);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("se.bankgirot.swish");
            try {
                activity.startActivityForResult(intent, request_code);
            } catch (Exception e) {
                startedSwishApp = false;
            }
        } else {
            startedSwishApp = false;
        }
        return startedSwishApp;
    }

    /**
     * Asks the backend to start a Swish payment for orderId and reads the token in the callback.
     * The token is always stored for checkSwishPayed; the app is launched only if it is installed,
     * otherwise a toast is shown.
     */
    private String getPaymentToken(long orderId) {
        Long promoID = promoCode != null && promoCode.getId() > 0 ? promoCode.getId() : null;
        MyRetrofitCallWrapper<ApiResponse<PayResponse>> payOrder = new MyRetrofitCallWrapper<>(App.get().getService().orderPay(orderId, promoID, "customer", User.get().getId(), "swish"),
                BillActivity.this, true);
        final String[] token = new String[1];
        payOrder.setResponseMessagePolicy(new RetrofitCallWrapper.ResponseMessagePolicy()
                .dontShowSuccessMessages());
        payOrder.enqueue(new RetrofitCallWrapper.CallbackAdapter<ApiResponse<PayResponse>>() {
            @Override
            public void onResponse(@NonNull Call<ApiResponse<PayResponse>> call, @NonNull Response<ApiResponse<PayResponse>> response) {
                super.onResponse(call, response);
                if (response.isSuccessful()) {
                    token[0] = response.body().getData().getToken();
                    if (!isSwishAppInstalled(getApplicationContext(), "se.bankgirot.swish")) {
                        setPaymentRequestToken(token[0]);
                        showCustomToast(getString(R.string.you_do_not_have_swish_installed), R.drawable.toast_info);
                    } else {
                        startSwish(BillActivity.this, token[0], "oldmike://swiss", SWISH_REQUEST_CODE);
                        setPaymentRequestToken(token[0]);

                    }
                } else {
                    token[0] = null;
                }
            }

            @Override
            public void onFailure(@NonNull Call<ApiResponse<PayResponse>> call, @NonNull Throwable t) {
                super.onFailure(call, t);
                token[0] = null;
            }
        });
        return token[0];
    }

    private void showPaymentDialog() {
        // orderID is still 0 here unless an order was already placed in this activity.
        ChoosePaymentServicesDialog dialog = ChoosePaymentServicesDialog.newInstance(orderID);
        dialog.show(getSupportFragmentManager(), "ChoosePaymentServicesDialog");
        dialog.setListener(this);
    }

    private void showUseSavedCardDialog() {
        UseSavedCardDialog dialog = UseSavedCardDialog.newInstance();
        dialog.show(getSupportFragmentManager(), TAG_USE_SAVED_CARD_DIALOG);
        dialog.setListener(this);
    }

    @Override
    public void onSwish(long orderId) {
        orderSwish();
    }

    /**
     * The hosted-checkout flavors place the order at once. Other flavors check for a stored card
     * ticket for this user to choose between the use-saved-card dialog and the save-card dialog.
     */
    @Override
    public void onDibs(long orderId) {
        if (BuildConfig.FLAVOR.equalsIgnoreCase("ex2") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant01") || BuildConfig.FLAVOR.equalsIgnoreCase("thai") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant02") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant03") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant04") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant05") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant06") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant07") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant08") || BuildConfig.FLAVOR.equalsIgnoreCase("restaurant09") || BuildConfig.FLAVOR.equalsIgnoreCase("dev") || BuildConfig.FLAVOR.equalsIgnoreCase("live")) {
            order(true);
        } else {
            if (SettingsManager.getTicket(User.get().getId() + "") != null) {
                showUseSavedCardDialog();
            } else {
                showChooseToSaveCardDialog();
            }

        }
    }

    /**
     * Marks the stored card path, closes every dialog and shows the overlay that order's failure
     * branches hide.
     */
    @Override
    public void onSavedCard(int position) {
        useSavedCard = true;
        dismissAllDialogs(getSupportFragmentManager());
        flFrameProgressBar.setVisibility(View.VISIBLE);
        order(false);
    }

    @Override
    public void onNewCard() {
        useSavedCard = false;
        showChooseToSaveCardDialog();
    }

    private void showChooseToSaveCardDialog() {
        SaveCardDialog dialog = SaveCardDialog.newInstance();
        dialog.show(getSupportFragmentManager(), "SaveCardDialog");
        dialog.setListener(this);
    }

    @Override
    public void onYes(int position) {
        saveNewCard = true;
        dismissAllDialogs(getSupportFragmentManager());
        flFrameProgressBar.setVisibility(View.VISIBLE);
        order(false);
    }

    @Override
    public void onNo() {
        saveNewCard = false;
        dismissAllDialogs(getSupportFragmentManager());
        order(true);
    }

    /**
     * Recomputes md5Key for orderID and the current sum each time it runs, then builds the payment
     * URL. A stored card uses the ticket endpoint; a new card uses the start page with preauth set
     * from saveNewCard, and non-release builds add test=true.
     */
    private String getDibsPath(String orderID) {
        String url;
        md5Key = generateMd5key(orderID);
        if (useSavedCard) {
            url = "https://payment.architrade.com/cgi-ssl/ticket_auth.cgi" + "?amount=" + String.valueOf((int) Math.round(sum * 100)) + "&currency=752" + "&merchant=YOUR_MERCHANT_ID" + "&orderid=" + orderID + "&ticket=" + SettingsManager.getTicket(String.valueOf(User.get().getId())) + "&textreply=true&fullreply=true" + "&vaucherId=" + "&md5key=" + md5Key;

        } else {
            String preauth = saveNewCard ? "true" : "false";

            if (BuildConfig.BUILD_TYPE.equalsIgnoreCase("release")) {
                url = "https://payment.architrade.com/paymentweb/start.action?amount=" + String.valueOf((int) Math.round(sum * 100)) + "&currency=752" + "&merchant=YOUR_MERCHANT_ID" + "&orderid=" + orderID + "&paytype=DK,VISA,V-DK,ELEC,MC&accepturl=http://orders.example/payment&lang=en" + "&preauth=" + preauth + "&vaucherId=" + "&md5key=" + md5Key;
            } else {
                url = "https://payment.architrade.com/paymentweb/start.action?amount=" + String.valueOf((int) Math.round(sum * 100)) + "&currency=752" + "&merchant=YOUR_MERCHANT_ID" + "&orderid=" + orderID + "&paytype=DK,VISA,V-DK,ELEC,MC&test=true&accepturl=http://orders.example/payment&lang=en" + "&preauth=" + preauth + "&vaucherId=" + "&md5key=" + md5Key;

            }
        }
        return url;
    }

    /**
     * Every listed flavor builds the same checkout URL with the order id, account id, user token
     * and promo id; the promo id appears only when a promo is set. Any other flavor falls back to
     * getDibsPath for the orderID field plus the token.
     */
    private String getEasyDibsPath(String orderID, PromoCode promoCode) {
        if (BuildConfig.FLAVOR.equalsIgnoreCase("ex2")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("thai")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("restaurant01")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("restaurant02")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("restaurant03")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("restaurant04")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("restaurant05")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("restaurant06")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("restaurant07")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("restaurant08")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("restaurant09")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("dev")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        } else if (BuildConfig.FLAVOR.equalsIgnoreCase("live")) {
            return "https://orders.example/checkout?" +
                    "orderId=" + orderID +
                    "&customer_id=" + SettingsManager.getActiveAccountId() +
                    (promoCode != null ? "&promo_code_id=" + promoCode.getId() : "") +
                    "&token=" + User.get().getPersist_code();
        }
        return getDibsPath(this.orderID + "") + "&token=" + User.get().getPersist_code();
    }

    /**
     * Builds the string that is hashed, e.g. order "42" with sum 99.5 gives
     * "merchant=YOUR_MERCHANT_ID&orderid=42&currency=752&amount=9950". The ticket form is used
     * only when a stored card is chosen and a ticket exists. The result goes into md5Key and is
     * also returned.
     */
    private String generateMd5key(String orderID) {
        String key = "YOUR_MD5_KEY_1";
        String k2 = "YOUR_MD5_KEY_2";
        String p = null;
        if (useSavedCard && SettingsManager.getTicket(String.valueOf(User.get().getId())) != null) {
            p = "merchant=YOUR_MERCHANT_ID" + "&orderid=" + orderID + "&ticket=" + SettingsManager.getTicket(String.valueOf(User.get().getId())) + "&currency=752" + "&amount=" + String.valueOf((int) Math.round(sum * 100));

            md5Key = MD5(key, k2, p);
        } else {
            p = "merchant=YOUR_MERCHANT_ID" + "&orderid=" + orderID + "&currency=752" + "&amount=" + String.valueOf((int) Math.round(sum * 100));
            md5Key = MD5(key, k2, p);
        }

        return md5Key;
    }

    /**
     * MD5 hex digest of the string's default-charset bytes.
     */
    public static String MD5(String md5) {
        MessageDigest md;
        try {
            md = MessageDigest.getInstance("MD5");
        } catch (NoSuchAlgorithmException e) {
            throw new RuntimeException(e);
        }
        md.update(md5.getBytes());
        // left-pad the hex digest to 32 characters
        String p = "0000000000000000000000000000000" + new BigInteger(1, md.digest()).toString(16);
        return p.substring(p.length() - 32);
    }

    /**
     * Hashes twice: the inner hex digest of key + p is appended to k2 and hashed again.
     */
    public static String MD5(String key, String k2, String p) {
        return MD5(k2 + MD5(key + p));
    }

}
