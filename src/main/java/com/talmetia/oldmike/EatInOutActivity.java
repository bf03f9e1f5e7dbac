/*
 * Lets the user pick how the cart's order is served (eat in by table number or table reservation,
 * takeaway as soon as possible, at the next break or at a picked time, buffet, collect at bar, or
 * joining another user's group order) and passes that choice to BillActivity. Each resume fetches
 * the checkout options from the server, and showAllowedCheckoutOptions hides the disallowed cards,
 * sets labels and rewires listeners, locking options behind a dialog during an emergency shutdown
 * or while an option is inactive. onClick keeps the choices mutually exclusive, expands the
 * matching panel and, on checkout, checks the input and builds the extras. checkoutOption and
 * emergencyShutdown are written by the fetch and read by the click handlers, and the selected
 * state of the sub-choice views records which sub-choice is picked.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.github.florent37.singledateandtimepicker.SingleDateAndTimePicker;
import com.talmetia.oldmike.dialog_fragment.SingleTimeBlockerDialogFragment;
import com.talmetia.oldmike.dialog_fragment.TimeBlockerDialogFragment;
import com.talmetia.oldmike.model.Cart;
import com.talmetia.oldmike.model.CheckoutOption;
import com.talmetia.oldmike.model.InHouse;
import com.talmetia.oldmike.model.PreLoginFetch;
import com.talmetia.oldmike.model.TakeAway;
import com.talmetia.oldmike.model.User;
import com.talmetia.oldmike.network.ApiResponse;
import com.talmetia.oldmike.network.MyRetrofitCallWrapper;
import com.talmetia.oldmike.network.RetrofitCallWrapper;
import com.talmetia.oldmike.utils.AnimationExpandCollapse;
import com.talmetia.oldmike.utils.SettingsManager;
import com.talmetia.oldmike.utils.Utility;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Only the shown views that are registered with it, or rewired to it by
 * showAllowedCheckoutOptions, reach onClick; locked options get their own listeners.
 */
public class EatInOutActivity extends AbsActivity implements View.OnClickListener {

    /**
     * Tag shared by every dialog this screen shows, so onPause can find and dismiss whichever one
     * is on screen.
     */
    public static final String CHECKOUT_OPTIONS_DIALOG = "CHECKOUT_OPTIONS_DIALOG";

    /**
     * flchoices holds the eat-in sub-choices, flchoices2 the takeaway ones and flTimePicker the
     * time picker; onClick expands and collapses them.
     */
    private FrameLayout flchoices;
    private FrameLayout flchoices2;
    private FrameLayout flTimePicker;
    private RelativeLayout rlInsertGroupCode;
    private CardView cvGroupOrder;
    private CardView cvEatIn;
    private CardView cvTakeOut;
    private CardView cvBuffet;
    private CheckBox cbBuffet;

    private CardView cvCollectAtBar;
    private CheckBox cbCollectAtBar;
    private CheckBox cbEatIn;
    private TextView tvEatIn;
    private TextView tvASAP;
    private TextView tvPickTime;
    private TextView tvTotal;
    private EditText etEatIn;
    private CheckBox cbGroupOrder;
    private EditText etGroupOrder;
    private CheckBox cbTakeOut;
    private TextView tvGroupCode;
    private TextView tvNextBreak;
    private SingleDateAndTimePicker timePicker;
    private Button btnJoinGroupOrder;
    private Button btnCheckout;
    /**
     * Null until the first successful fetch; the checkout, takeaway and eat-in handlers check it
     * before reading blockers or defaults.
     */
    private CheckoutOption checkoutOption;
    /**
     * Result of checkoutOptionsHandler for the latest options; the takeaway click shows a blocker
     * dialog only while this is non-null and not added.
     */
    private DialogFragment checkoutDialog;
    private Button promoCode;
    private ProgressBar progressBar;
    private ScrollView content;
    /**
     * fServer parses blocker bounds and fApp reformats them, so a blocker from "14:30:00" to
     * "16:00:00" is shown as "14:30 - 16:00".
     */
    SimpleDateFormat fServer = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
    SimpleDateFormat fApp = new SimpleDateFormat("HH:mm", Locale.getDefault());

    /**
     * typeOfOrder, subTypeOfOrder and tableNumber are worked out on checkout and sent to
     * BillActivity as "type", "subtype" and "tableNumber".
     */
    private String typeOfOrder;
    private String subTypeOfOrder;
    private int tableNumber;
    /**
     * 1 means emergency shutdown; it stays 0 until a fetch reports otherwise.
     */
    private int emergencyShutdown = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_eat_in_out);
        progressBar = findViewById(R.id.progress_bar);
        cvGroupOrder = findViewById(R.id.cvGroupOrder);
        content = findViewById(R.id.scrollView);
        cvEatIn = findViewById(R.id.cvEatIn);
        cvTakeOut = findViewById(R.id.cvEatOut);
        cvBuffet = findViewById(R.id.cvBuffet);
        cbBuffet = findViewById(R.id.cbBuffet);
        cvCollectAtBar = findViewById(R.id.cvCollectAtBar);
        cbCollectAtBar = findViewById(R.id.cbCollectAtBar);
        cbCollectAtBar.setOnClickListener(this);
        cbBuffet.setOnClickListener(this);
        btnCheckout = findViewById(R.id.btnCheckout);
        btnCheckout.setOnClickListener(this);
        btnJoinGroupOrder = findViewById(R.id.btnJoinGroup);
        btnJoinGroupOrder.setOnClickListener(this);
        flchoices = findViewById(R.id.rlchoices);
        rlInsertGroupCode = findViewById(R.id.rlInsertCode);
        tvTotal = findViewById(R.id.tvSum);
        // The total is read from the cart once, when the screen is created, and is not refreshed
        // on resume.
        tvTotal.setText(Cart.getInstance().calculateTotalPrice().toString() + getString(R.string.kr));
        tvGroupCode = findViewById(R.id.tvGroupCode);
        cbGroupOrder = findViewById(R.id.cbGroupOrder);
        cbGroupOrder.setOnClickListener(this);
        cbEatIn = findViewById(R.id.cbEatIn);
        cbEatIn.setOnClickListener(this);
        flTimePicker = findViewById(R.id.flTimePicker);
        timePicker = findViewById(R.id.timePicker);
        // The picker shows hours and minutes only and moves in 15 minute steps, so a picked time
        // such as 12:45 is what the takeaway checkout compares with now and with the blockers.
        timePicker.setDayFormatter(new SimpleDateFormat("HH:mm"));
        timePicker.setStepMinutes(15);
        timePicker.setCurved(true);
        timePicker.setSelectorColor(Color.TRANSPARENT);
        cbTakeOut = findViewById(R.id.cbTakeOut);
        cbTakeOut.setOnClickListener(this);
        tvASAP = findViewById(R.id.tvASAP);
        tvASAP.setOnClickListener(this);
        tvPickTime = findViewById(R.id.tvPickTime);
        tvPickTime.setOnClickListener(this);
        tvNextBreak = findViewById(R.id.tvNextBreak);
        tvNextBreak.setOnClickListener(this);
        flchoices2 = findViewById(R.id.rlchoices2);
        etEatIn = findViewById(R.id.etEatIn);

        // The table number field and the reservation text are the two eat-in sub-choices;
        // whichever holds focus is the one checkout uses, and focusing the field drops the
        // reservation's selected state.
        etEatIn.setOnFocusChangeListener(((v, hasFocus) -> {
            if (hasFocus) {
                if (tvEatIn.isSelected()) {
                    etEatIn.setSelected(true);
                    etEatIn.setEnabled(true);
                    tvEatIn.setSelected(false);
                } else {
                    etEatIn.setSelected(true);
                    etEatIn.setEnabled(true);
                }
            }
        }));

        // tvEatIn is found after the listener above is attached; that listener reads it only once
        // focus changes, which happens after onCreate.
        tvEatIn = findViewById(R.id.tvEatIn);
        tvEatIn.setFocusable(true);
        tvEatIn.setFocusableInTouchMode(true);
        // Touching the reservation text pulls focus to it; returning false lets the normal touch
        // handling run too.
        tvEatIn.setOnTouchListener((v, event) -> {
            v.requestFocus();
            return false;
        });
        // When the reservation takes focus, any typed table number is cleared and the keyboard
        // hidden, so the two eat-in sub-choices never stay active together.
        tvEatIn.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) {
                if (etEatIn.isSelected()) {
                    etEatIn.setSelected(false);
                    etEatIn.setText(null);
                    hideKeyboard();
                    tvEatIn.setSelected(true);
                } else {
                    tvEatIn.setSelected(true);
                }
            }
        });
        // A user for whom isGroupOwner returns true never sees the group order card, so cannot
        // reach the join button.
        if (User.get().isGroupOwner()) {
            cvGroupOrder.setVisibility(View.GONE);
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching on each resume applies server changes such as a shutdown or new blockers
        // whenever the user comes back to this screen.
        getCheckoutOptions();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Any dialog shown under the shared tag is dismissed on pause, so it is not left attached
        // while the screen is in the background.
        Fragment prev = getSupportFragmentManager().findFragmentByTag(CHECKOUT_OPTIONS_DIALOG);
        if (prev != null && prev instanceof DialogFragment) {
            DialogFragment dialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag(CHECKOUT_OPTIONS_DIALOG);
            if (dialogFragment != null && dialogFragment.isAdded()) {
                dialogFragment.dismiss();
            }
        }

    }

    @Override
    public void onClick(View v) {
        LayoutInflater inflater = getLayoutInflater();
        inflater.inflate(R.layout.toast_layout,
                findViewById(R.id.root));
        // Checkout, join and the sub-choice texts act directly; the option check boxes switch
        // which panel and which bottom button are shown.
        switch (v.getId()) {
            case R.id.btnCheckout:
                // The shutdown flag is checked first, so no order type is computed while the
                // server reports an emergency shutdown.
                if (emergencyShutdown == 1) {
                    TimeBlockerDialogFragment.newInstance(new ArrayList<>(), new ArrayList<>(), R.string.attention, R.string.emergensy_shut_down_main_1, R.string.emergensy_shut_down_main_2)
                            .show(getSupportFragmentManager(), EatInOutActivity.CHECKOUT_OPTIONS_DIALOG);
                    return;
                }
                // Each checkout starts with no subtype and table 0, so an earlier choice's values
                // are not sent with buffet or collect at bar.
                subTypeOfOrder = null;
                tableNumber = 0;
                // Group order is not among these four boxes: when it is checked the checkout
                // button is hidden and the join button shown instead.
                if (!cbEatIn.isChecked() && !cbTakeOut.isChecked() && !cbBuffet.isChecked() && !cbCollectAtBar.isChecked()) {
                    showCustomToastBottom(this, getString(R.string.toast_choose_eat_in_take_out), R.drawable.toast_warning, R.drawable.toast_yellow);
                    return;
                } else if (cbEatIn.isChecked()) {
                    subTypeOfOrder = "table_reservation";
                    if (tvEatIn.hasFocus()) {
                        tableNumber = 0;
                    }
                    if (etEatIn.hasFocus()) {
                        // Only a number from 1 that fits an int, leading zeros aside, goes on to
                        // parseInt.
                        if (!etEatIn.getText().toString().matches("0*[1-9][0-9]{0,8}")) {
                            showCustomToastBottom(this, getString(R.string.toast_table_number_incorrect), R.drawable.toast_danger, R.drawable.toast_red);
                            return;
                        } else {
                            tableNumber = Integer.parseInt(etEatIn.getText().toString());
                            subTypeOfOrder = "table_number";
                        }
                    }
                    // If neither eat-in view holds focus the user has not chosen between a table
                    // number and a reservation, so checkout stops with a hint.
                    if (!tvEatIn.hasFocus() && !etEatIn.hasFocus()) {
                        showCustomToastBottom(this, getString(R.string.toast_insert_table_number_reserve_table), R.drawable.toast_info, R.drawable.toast_dark);
                        return;
                    } else {
                        typeOfOrder = "in-house";
                    }
                } else if (cbTakeOut.isChecked()) {
                    // The picker's date is tested against each takeaway blocker whatever
                    // sub-choice is selected; the first blocker that contains it shows its range
                    // in a dialog and stops checkout.
                    if (checkoutOption != null && checkoutOption.getTakeAway() != null && checkoutOption.getTakeAway().getBlockers() != null) {
                        for (int i = 0; i < checkoutOption.getTakeAway().getBlockers().size(); i++) {
                            if (Utility.isWithinRange(timePicker.getDate(), checkoutOption.getTakeAway().getBlockers().get(i).getFrom(),
                                    checkoutOption.getTakeAway().getBlockers().get(i).getTo())) {
                                String weeklyBlockedTimeForTheApp = "";
                                try {
                                    weeklyBlockedTimeForTheApp = fApp.format(fServer.parse(checkoutOption.getTakeAway().getBlockers().get(i).getFrom())) + " - " +
                                            fApp.format(fServer.parse(checkoutOption.getTakeAway().getBlockers().get(i).getTo()));
                                    SingleTimeBlockerDialogFragment.newInstance(
                                            checkoutOption.getTakeAway().getLabel(),
                                            weeklyBlockedTimeForTheApp
                                    ).show(getSupportFragmentManager(), EatInOutActivity.CHECKOUT_OPTIONS_DIALOG);
                                    return;
                                } catch (Exception e) {

                                }
                            }
                        }
                    }
                    // Any cart item whose article label reports isTakeaway stops takeaway checkout
                    // with an error toast.
                    for (Cart.CartItem item : Cart.getInstance().getItems()) {
                        if (item.getArticle().getLabel().isTakeaway()) {
                            showCustomToastBottom(this, getString(R.string.takeaway_not_allowed), R.drawable.toast_danger, R.drawable.toast_red);
                            return;
                        }
                    }
                    typeOfOrder = "takeaway";
                    tableNumber = 0;
                    // As soon as possible or next break gives the subtype directly; a picked time
                    // must lie in the future and is saved through SettingsManager.
                    if (isAtLeastOneTakeAwaySelected()) {
                        subTypeOfOrder = getSelectedTakeAway();
                    } else if (tvPickTime.isSelected()) {
                        subTypeOfOrder = "pick_your_time";
                        // Comparing milliseconds: a picked 12:00 when it is already 12:10 is
                        // rejected, 12:15 passes.
                        if (new Date().getTime() > timePicker.getDate().getTime()) {
                            showCustomToastBottom(this, getString(R.string.you_must_select_time_in_future), R.drawable.toast_info, R.drawable.toast_dark);
                            return;
                        }
                        SettingsManager.setTakeawayTime(Consts.TIME_FORMAT.format(timePicker.getDate().getTime()));
                    } else {
                        // With no takeaway sub-choice selected, the stored takeaway time is
                        // cleared and checkout stops.
                        showCustomToastBottom(this, getString(R.string.you_must_select_as_soon_as_posible_or_pick_a_time), R.drawable.toast_info, R.drawable.toast_dark);
                        SettingsManager.setTakeawayTime(null);
                        return;
                    }
                } else if (cbCollectAtBar.isChecked()) {
                    // Collect at bar and buffet carry no subtype and table 0, because both were
                    // reset before the branches.
                    typeOfOrder = "collect_at_bar";
                } else if (cbBuffet.isChecked()) {
                    typeOfOrder = "buffet";
                }
                Intent intent = new Intent(this, BillActivity.class);
                Bundle b = new Bundle();
                b.putString("type", typeOfOrder);
                b.putString("subtype", subTypeOfOrder);
                // tableNumber is 0 or a parsed value of at least 1 here, so the table number is
                // put in every bundle.
                if (tableNumber >= 0)
                    b.putInt("tableNumber", tableNumber);
                intent.putExtras(b);
                startActivity(intent);
                break;
            // An empty group code does nothing; a non-empty one is sent to the server by
            // joinGroup.
            case R.id.btnJoinGroup:
                if (tvGroupCode.getText().length() > 0)
                    joinGroup();
                break;
            case R.id.cbEatIn:
                // Clicking a checked box unchecks it, so the else branch checks it again; tapping
                // eat in a second time keeps it chosen instead of clearing it.
                if (cbEatIn.isChecked()) {
                    AnimationExpandCollapse.expand(flchoices);
                    cbTakeOut.setChecked(false);
                    cbGroupOrder.setChecked(false);
                    AnimationExpandCollapse.collapse(rlInsertGroupCode);
                    AnimationExpandCollapse.collapse(flchoices2);

                } else {
                    cbEatIn.setChecked(true);
                    cbTakeOut.setChecked(false);
                    cbGroupOrder.setChecked(false);
                }
                // Once options are loaded and the reservation is not already selected, the first
                // allowed eat-in sub-choice becomes the default.
                if (checkoutOption != null) {
                    if (!tvEatIn.isSelected()) {
                        setFirstAllowedInHouseAsDefault(checkoutOption.getInHouse());
                    }
                }
                // Eat in, takeaway, buffet and collect at bar all end with checkout shown and join
                // hidden; only group order does the reverse.
                btnJoinGroupOrder.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.VISIBLE);
                AnimationExpandCollapse.collapse(flTimePicker);
                cbCollectAtBar.setChecked(false);
                cbBuffet.setChecked(false);
                break;
            case R.id.cbTakeOut:
                hideKeyboard();
                // The tag holds the takeaway isActive flag set by showAllowedCheckoutOptions; when
                // it is false, the blocker range containing now is shown, or an empty range if
                // none matches.
                if (((Boolean) cbTakeOut.getTag(R.id.cbTakeOut)) == false) {
                    if (checkoutDialog != null && !checkoutDialog.isAdded()) {
                        if (checkoutOption != null && checkoutOption.getTakeAway() != null && checkoutOption.getTakeAway().getBlockers() != null) {
                            String weeklyBlockedTime = "";
                            for (int i = 0; i < checkoutOption.getTakeAway().getBlockers().size(); i++) {
                                if (Utility.isWithinRange(new Date(), checkoutOption.getTakeAway().getBlockers().get(i).getFrom(),
                                        checkoutOption.getTakeAway().getBlockers().get(i).getTo())) {
                                    try {
                                        weeklyBlockedTime = fApp.format(fServer.parse(checkoutOption.getTakeAway().getBlockers().get(i).getFrom())) + " - " +
                                                fApp.format(fServer.parse(checkoutOption.getTakeAway().getBlockers().get(i).getTo()));
                                        break;
                                    } catch (Exception e) {

                                    }
                                }
                            }
                            SingleTimeBlockerDialogFragment.newInstance(
                                    checkoutOption.getTakeAway().getLabel(),
                                    weeklyBlockedTime
                            ).show(getSupportFragmentManager(), EatInOutActivity.CHECKOUT_OPTIONS_DIALOG);
                        }
                    }
                }
                // As with eat in, the else branch re-checks the box so a second tap keeps takeaway
                // chosen; the panel only expands on the tap that checks it.
                if (cbTakeOut.isChecked()) {
                    cbTakeOut.setChecked(true);
                    cbEatIn.setChecked(false);
                    cbGroupOrder.setChecked(false);
                    AnimationExpandCollapse.expand(flchoices2);
                    AnimationExpandCollapse.collapse(flchoices);
                    AnimationExpandCollapse.collapse(rlInsertGroupCode);
                } else {
                    cbTakeOut.setChecked(true);
                    cbEatIn.setChecked(false);
                    cbGroupOrder.setChecked(false);
                }
                // A picked time reopens the picker; otherwise, with no sub-choice selected, the
                // first allowed one is selected by setFirstAllowedTakeawayAsDefault.
                if (tvPickTime.isSelected()) {
                    AnimationExpandCollapse.expand(flTimePicker);
                } else {
                    if (!isAtLeastOneTakeAwaySelected()) {
                        setFirstAllowedTakeawayAsDefault(checkoutOption.getTakeAway());
                    }
                }
                cbBuffet.setChecked(false);
                cbCollectAtBar.setChecked(false);
                btnJoinGroupOrder.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.VISIBLE);
                break;
            case R.id.cbGroupOrder:
                // Group order shows the code panel and the join button, and hides the eat-in and
                // takeaway panels.
                if (cbGroupOrder.isChecked()) {
                    AnimationExpandCollapse.expand(rlInsertGroupCode);
                    AnimationExpandCollapse.collapse(flchoices);
                    AnimationExpandCollapse.collapse(flchoices2);
                    cbEatIn.setChecked(false);
                    cbTakeOut.setChecked(false);
                } else {
                    cbGroupOrder.setChecked(true);
                    cbTakeOut.setChecked(false);
                    cbEatIn.setChecked(false);
                }
                cbCollectAtBar.setChecked(false);
                cbBuffet.setChecked(false);
                btnJoinGroupOrder.setVisibility(View.VISIBLE);
                btnCheckout.setVisibility(View.GONE);
                AnimationExpandCollapse.collapse(flTimePicker);
                break;

            // The three takeaway sub-choices behave like radio buttons through their selected
            // state, and only pick a time keeps the picker open.
            case R.id.tvASAP:
                tvASAP.setSelected(true);
                tvPickTime.setSelected(false);
                tvNextBreak.setSelected(false);
                AnimationExpandCollapse.collapse(flTimePicker);
                break;
            case R.id.tvPickTime:
                tvASAP.setSelected(false);
                tvPickTime.setSelected(true);
                tvNextBreak.setSelected(false);
                AnimationExpandCollapse.expand(flTimePicker);
                break;
            case R.id.tvNextBreak:
                tvASAP.setSelected(false);
                tvPickTime.setSelected(false);
                tvNextBreak.setSelected(true);
                AnimationExpandCollapse.collapse(flTimePicker);
                break;
            // Buffet and collect at bar need no sub-choice, so every panel is collapsed and every
            // other option unchecked.
            case R.id.cbBuffet:
                AnimationExpandCollapse.collapse(flchoices);
                AnimationExpandCollapse.collapse(flchoices2);
                AnimationExpandCollapse.collapse(rlInsertGroupCode);
                cbEatIn.setChecked(false);
                cbTakeOut.setChecked(false);
                cbCollectAtBar.setChecked(false);
                cbGroupOrder.setChecked(false);
                btnJoinGroupOrder.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.VISIBLE);
                hideKeyboard();
                AnimationExpandCollapse.collapse(flTimePicker);
                break;
            case R.id.cbCollectAtBar:
                AnimationExpandCollapse.collapse(flchoices);
                AnimationExpandCollapse.collapse(flchoices2);
                AnimationExpandCollapse.collapse(rlInsertGroupCode);
                cbEatIn.setChecked(false);
                cbTakeOut.setChecked(false);
                cbBuffet.setChecked(false);
                cbGroupOrder.setChecked(false);
                btnJoinGroupOrder.setVisibility(View.GONE);
                btnCheckout.setVisibility(View.VISIBLE);
                hideKeyboard();
                AnimationExpandCollapse.collapse(flTimePicker);
                break;
        }
    }

    /**
     * Hides the soft keyboard for the window that holds etEatIn, whichever view has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(etEatIn.getWindowToken(), 0);
    }

    private void showKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Shows the keyboard for the table number, also when it is already open.
        imm.showSoftInput(etEatIn, InputMethodManager.SHOW_FORCED);
    }

    /**
     * Sends the user id, the cart as JSON, the typed group code and the chosen shop; on success
     * the cart is cleared and MainActivity is brought to the front, clearing the activities above
     * it.
     */
    private void joinGroup() {
        new MyRetrofitCallWrapper<>(App.get().getService().joinGroup(
                User.get().getId(),
                Cart.getInstance().getCartJson(),
                tvGroupCode.getText().toString(),
                Cart.getInstance().getChosenShopId()
        ), this, true).enqueue(new RetrofitCallWrapper.CallbackAdapter() {
            @Override
            public void onResponse(@NonNull Call call, @NonNull Response response) {
                super.onResponse(call, response);
                // A response that is not successful shows nothing from this callback beyond what
                // the base adapter does.
                if (response.isSuccessful()) {
                    showCustomToast(getString(R.string.successfully_joined_group), R.drawable.toast_success_large);
                    Cart.getInstance().clearCart();
                    startActivity(new Intent(EatInOutActivity.this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP));
                }
            }
        });
    }

    /**
     * True for as soon as possible or next break; pick a time is not counted, because it needs its
     * own checks in checkout.
     */
    private boolean isAtLeastOneTakeAwaySelected() {
        if (tvNextBreak.isSelected() || tvASAP.isSelected()) {
            return true;
        }
        return false;
    }

    /**
     * Maps the selected sub-choice to the subtype sent to BillActivity, or to an empty string when
     * neither is selected.
     */
    private String getSelectedTakeAway() {
        if (tvASAP.isSelected()) {
            return "as_soon_as_possible";
        } else if (tvNextBreak.isSelected()) {
            return "next_break";
        }
        return "";
    }

    /**
     * On failure checkoutOption keeps its previous value, which is null on the first load; the
     * spinner stops and an error is shown.
     */
    private void getCheckoutOptions() {
        App.get().getService().preLoginFetch("android", App.get().getVersionCode()).enqueue(new Callback<ApiResponse<PreLoginFetch>>() {
            @Override
            public void onResponse(Call<ApiResponse<PreLoginFetch>> call, Response<ApiResponse<PreLoginFetch>> response) {
                // A response without a body or data leaves the screen as it was, with the spinner
                // still showing and the previous options kept.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null) {
                    // The flag and the options are stored before showAllowedCheckoutOptions reads
                    // them, so the click handlers and that method see the same values.
                    emergencyShutdown = response.body().getData().isEmergencyShutdown();
                    checkoutOption = response.body().getData().getCheckoutOptions();
                    showAllowedCheckoutOptions(checkoutOption, emergencyShutdown);
                    checkoutDialog = checkoutOptionsHandler(checkoutOption, emergencyShutdown);

                    if (checkoutDialog != null) {
                        checkoutDialog.setCancelable(false);
                        // Once the screen is stopped it is left out; the fetch of the next resume
                        // shows it.
                        if (!getSupportFragmentManager().isStateSaved())
                            checkoutDialog.show(getSupportFragmentManager(), CHECKOUT_OPTIONS_DIALOG);
                    }
                }

            }

            @Override
            public void onFailure(Call<ApiResponse<PreLoginFetch>> call, Throwable t) {
                // The options stay unknown: the spinner stops and the error is shown.
                progressBar.setVisibility(View.GONE);
                showCustomToastBottom(EatInOutActivity.this, getString(R.string.something_went_wrong), R.drawable.toast_danger, R.drawable.toast_red);
            }
        });

    }

    /**
     * Called after each fetch, so it must set every listener again: a call with no shutdown
     * replaces the locking listeners a shutdown call left. Allowed options are selected when
     * usable and deselected when locked; disallowed ones have their cards hidden.
     */
    private void showAllowedCheckoutOptions(CheckoutOption checkoutOptions, int emergencyShutdown) {
        // One listener shared by every locked option, showing the emergency shutdown dialog with
        // no blocker times.
        View.OnClickListener emergencyShutdownOnClickListener = v -> TimeBlockerDialogFragment.newInstance(new ArrayList<>(), new ArrayList<>(), R.string.attention, R.string.emergensy_shut_down_main_1, R.string.emergensy_shut_down_main_2)
                .show(getSupportFragmentManager(), EatInOutActivity.CHECKOUT_OPTIONS_DIALOG);
        if (emergencyShutdown == 1) {
            if (checkoutOptions.getInHouse().isAllowed()) {
                cbEatIn.setSelected(false);
                // A checked-change listener that unchecks at once keeps a locked box from ever
                // staying checked, while the click listener shows the dialog instead of onClick.
                cbEatIn.setOnCheckedChangeListener((((buttonView, isChecked) -> this.cbEatIn.setChecked(false))));
                cbEatIn.setOnClickListener(emergencyShutdownOnClickListener);
            } else {
                cvEatIn.setVisibility(View.GONE);
            }
            if (checkoutOptions.getTakeAway().isAllowed()) {
                cbTakeOut.setSelected(false);
                cbTakeOut.setOnCheckedChangeListener(((buttonView, isChecked) -> this.cbTakeOut.setChecked(false)));
                cbTakeOut.setOnClickListener(emergencyShutdownOnClickListener);
            } else {
                cvTakeOut.setVisibility(View.GONE);
            }
            if (checkoutOptions.getBuffet().isAllowed()) {
                cbBuffet.setSelected(false);
                cbBuffet.setText(checkoutOptions.getBuffet().getLabel());
                cbBuffet.setOnCheckedChangeListener(((buttonView, isChecked) -> this.cbBuffet.setChecked(false)));
                cbBuffet.setOnClickListener(emergencyShutdownOnClickListener);
            } else {
                cvBuffet.setVisibility(View.GONE);
            }
            if (checkoutOptions.getCollectAtBar().isAllowed()) {
                cbCollectAtBar.setSelected(false);
                cbCollectAtBar.setText(checkoutOptions.getCollectAtBar().getLabel());
                cbCollectAtBar.setOnCheckedChangeListener(((buttonView, isChecked) -> this.cbCollectAtBar.setChecked(false)));
                cbCollectAtBar.setOnClickListener(emergencyShutdownOnClickListener);
            } else {
                cvCollectAtBar.setVisibility(View.GONE);
            }
            // Group order has no allowed flag of its own, so during a shutdown it is always shown
            // but locked.
            cbGroupOrder.setSelected(false);
            cbGroupOrder.setOnClickListener(emergencyShutdownOnClickListener);
            cbGroupOrder.setOnCheckedChangeListener(((buttonView, isChecked) -> this.cbGroupOrder.setChecked(false)));
            progressBar.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        } else {
            // The empty checked-change listeners below replace any unchecking listener left from
            // an earlier shutdown call.
            cbGroupOrder.setSelected(true);
            cbGroupOrder.setOnClickListener(this::onClick);
            cbGroupOrder.setOnCheckedChangeListener(((buttonView, isChecked) -> {
            }));
            if (checkoutOptions.getInHouse().isAllowed()) {
                cvEatIn.setVisibility(View.VISIBLE);
                cbEatIn.setText(checkoutOptions.getInHouse().getLabel());
                cbEatIn.setOnClickListener(this::onClick);
                cbEatIn.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                }));
                // An active eat-in option hides whichever of the table number and reservation
                // views are not allowed, and hides the whole card when neither is.
                if (checkoutOptions.getInHouse().isActive()) {
                    cbEatIn.setSelected(true);
                    if (!checkoutOptions.getInHouse().getTableNumber().isAllowed()) {
                        etEatIn.setVisibility(View.GONE);
                    }
                    if (!checkoutOptions.getInHouse().getTableReservation().isAllowed()) {
                        tvEatIn.setVisibility(View.GONE);
                    }
                    if (!checkoutOptions.getInHouse().getTableReservation().isAllowed() && !checkoutOptions.getInHouse().getTableNumber().isAllowed()) {
                        cvEatIn.setVisibility(View.GONE);
                    }
                } else {
                    cbEatIn.setSelected(false);
                    // An inactive eat-in option shows the blocker that contains the current time,
                    // formatted as in the takeaway check, or an empty range when none matches.
                    cbEatIn.setOnClickListener(v -> {
                        String weeklyBlockedTime = "";
                        for (int i = 0; i < checkoutOptions.getInHouse().getBlockers().size(); i++) {
                            if (Utility.isWithinRange(new Date(), checkoutOptions.getInHouse().getBlockers().get(i).getFrom(),
                                    checkoutOptions.getInHouse().getBlockers().get(i).getTo())) {
                                try {
                                    weeklyBlockedTime = fApp.format(fServer.parse(checkoutOptions.getInHouse().getBlockers().get(i).getFrom())) + " - " +
                                            fApp.format(fServer.parse(checkoutOptions.getInHouse().getBlockers().get(i).getTo()));
                                    break;
                                } catch (Exception e) {

                                }
                            }
                        }
                        SingleTimeBlockerDialogFragment.newInstance(
                                checkoutOptions.getInHouse().getLabel(),
                                weeklyBlockedTime
                        ).show(getSupportFragmentManager(), EatInOutActivity.CHECKOUT_OPTIONS_DIALOG);
                    });
                    cbEatIn.setOnCheckedChangeListener(((buttonView, isChecked) -> this.cbEatIn.setChecked(false)));
                }
            } else {
                cvEatIn.setVisibility(View.GONE);
            }
            if (checkoutOptions.getTakeAway().isAllowed()) {
                cvTakeOut.setVisibility(View.VISIBLE);
                cbTakeOut.setText(checkoutOptions.getTakeAway().getLabel());
                // The active flag is kept on the check box, where the takeaway click reads it to
                // decide whether to show the blocker dialog.
                cbTakeOut.setTag(R.id.cbTakeOut, checkoutOptions.getTakeAway().isActive());
                cbTakeOut.setOnClickListener(this::onClick);
                cbTakeOut.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                }));

                // The takeaway box is marked selected only when as soon as possible is allowed;
                // while takeaway is inactive, as soon as possible and next break lose their click
                // listener and selection.
                if (checkoutOptions.getTakeAway().getAsap().isAllowed()) {
                    cbTakeOut.setSelected(true);
                    tvASAP.setText(checkoutOptions.getTakeAway().getAsap().getLabel());
                    if (!checkoutOptions.getTakeAway().isActive()) {
                        tvASAP.setOnClickListener(null);
                        tvASAP.setSelected(false);
                    } else tvASAP.setOnClickListener(this);
                } else {
                    tvASAP.setVisibility(View.GONE);
                }

                if (checkoutOptions.getTakeAway().getNextBreak().isAllowed()) {
                    tvNextBreak.setText(checkoutOptions.getTakeAway().getNextBreak().getLabel());
                    if (!checkoutOptions.getTakeAway().isActive()) {
                        tvNextBreak.setOnClickListener(null);
                        tvNextBreak.setSelected(false);
                    } else tvNextBreak.setOnClickListener(this);
                } else {
                    tvNextBreak.setVisibility(View.GONE);
                }

                // Pick a time keeps its listener even when takeaway is inactive; checkout then
                // tests the picked time against the blockers.
                if (checkoutOptions.getTakeAway().getPickYourTime().isAllowed()) {
                    tvPickTime.setText(checkoutOptions.getTakeAway().getPickYourTime().getLabel());
                } else {
                    tvPickTime.setVisibility(View.GONE);
                }

                // With none of the three takeaway sub-choices allowed the card would be empty, so
                // it is hidden.
                if (!checkoutOptions.getTakeAway().getPickYourTime().isAllowed() && !checkoutOptions.getTakeAway().getNextBreak().isAllowed() && !checkoutOptions.getTakeAway().getAsap().isAllowed()) {
                    cvTakeOut.setVisibility(View.GONE);
                }
            } else {
                cvTakeOut.setVisibility(View.GONE);
            }
            // Buffet follows the same pattern as eat in: selected and routed to onClick when
            // active, otherwise locked behind a dialog with the current blocker range.
            if (checkoutOptions.getBuffet().isAllowed()) {
                cvBuffet.setVisibility(View.VISIBLE);
                cbBuffet.setText(checkoutOptions.getBuffet().getLabel());
                cbBuffet.setSelected(true);
                if (!checkoutOptions.getBuffet().isActive()) {
                    cbBuffet.setSelected(false);
                    cbBuffet.setOnClickListener(v -> {
                        String weeklyBlockedTime = "";
                        for (int i = 0; i < checkoutOptions.getBuffet().getBlockers().size(); i++) {
                            if (Utility.isWithinRange(new Date(), checkoutOptions.getBuffet().getBlockers().get(i).getFrom(),
                                    checkoutOptions.getBuffet().getBlockers().get(i).getTo())) {
                                try {
                                    weeklyBlockedTime = fApp.format(fServer.parse(checkoutOptions.getBuffet().getBlockers().get(i).getFrom())) + " - " +
                                            fApp.format(fServer.parse(checkoutOptions.getBuffet().getBlockers().get(i).getTo()));
                                    break;
                                } catch (Exception e) {

                                }
                            }
                        }
                        SingleTimeBlockerDialogFragment.newInstance(
                                checkoutOptions.getBuffet().getLabel(),
                                weeklyBlockedTime
                        ).show(getSupportFragmentManager(), EatInOutActivity.CHECKOUT_OPTIONS_DIALOG);

                    });
                    cbBuffet.setOnCheckedChangeListener(((buttonView, isChecked) -> this.cbBuffet.setChecked(false)));

                } else {
                    cbBuffet.setOnClickListener(this::onClick);
                    cbBuffet.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                    }));
                }
            } else {
                cvBuffet.setVisibility(View.GONE);
            }
            // Collect at bar uses the same active and inactive handling as buffet.
            if (checkoutOptions.getCollectAtBar().isAllowed()) {
                cvCollectAtBar.setVisibility(View.VISIBLE);
                cbCollectAtBar.setSelected(true);
                cbCollectAtBar.setText(checkoutOptions.getCollectAtBar().getLabel());
                if (!checkoutOptions.getCollectAtBar().isActive()) {
                    cbCollectAtBar.setSelected(false);
                    cbCollectAtBar.setOnClickListener(v -> {
                        String weeklyBlockedTime = "";
                        for (int i = 0; i < checkoutOptions.getCollectAtBar().getBlockers().size(); i++) {
                            if (Utility.isWithinRange(new Date(), checkoutOptions.getCollectAtBar().getBlockers().get(i).getFrom(),
                                    checkoutOptions.getCollectAtBar().getBlockers().get(i).getTo())) {
                                try {
                                    weeklyBlockedTime = fApp.format(fServer.parse(checkoutOptions.getCollectAtBar().getBlockers().get(i).getFrom())) + " - " +
                                            fApp.format(fServer.parse(checkoutOptions.getCollectAtBar().getBlockers().get(i).getTo()));
                                    break;
                                } catch (Exception e) {

                                }
                            }
                        }
                        SingleTimeBlockerDialogFragment.newInstance(
                                checkoutOptions.getCollectAtBar().getLabel(),
                                weeklyBlockedTime
                        ).show(getSupportFragmentManager(), EatInOutActivity.CHECKOUT_OPTIONS_DIALOG);
                    });
                    cbCollectAtBar.setOnCheckedChangeListener(((buttonView, isChecked) -> this.cbCollectAtBar.setChecked(false)));
                } else {
                    cbCollectAtBar.setOnClickListener(this::onClick);
                    cbCollectAtBar.setOnCheckedChangeListener(((buttonView, isChecked) -> {
                    }));
                }
            } else {
                cvCollectAtBar.setVisibility(View.GONE);
            }
            // The spinner is hidden and the content shown only once the options are applied.
            progressBar.setVisibility(View.GONE);
            content.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Table number is preferred: the field is made focusable, focused and given the keyboard, so
     * checkout takes the "table_number" path; otherwise the reservation text is selected.
     */
    private void setFirstAllowedInHouseAsDefault(InHouse checkoutOptions) {
        if (checkoutOptions.getTableNumber().isAllowed()) {
            etEatIn.setFocusableInTouchMode(true);
            etEatIn.setFocusable(true);
            etEatIn.performClick();
            etEatIn.requestFocus();
            showKeyboard();
        } else if (checkoutOptions.getTableReservation().isAllowed()) {
            tvEatIn.setSelected(true);
        }
    }

    /**
     * As soon as possible, then next break, are chosen only while takeaway is active; pick a time
     * is the fallback and opens the picker. If none is allowed, nothing is selected.
     */
    private void setFirstAllowedTakeawayAsDefault(TakeAway checkoutOptions) {
        if (checkoutOptions.getAsap().isAllowed() && checkoutOptions.isActive()) {
            tvASAP.setSelected(true);
        } else if (checkoutOptions.getNextBreak().isAllowed() && checkoutOptions.isActive()) {
            tvNextBreak.setSelected(true);
        } else if (checkoutOptions.getPickYourTime().isAllowed()) {
            tvPickTime.setSelected(true);
            AnimationExpandCollapse.expand(flTimePicker);
        }
    }

    @Override
    public void onBackClick(View view) {
        // The base back handling runs first, then the keyboard is hidden so it does not stay open.
        super.onBackClick(view);
        hideKeyboard();
    }
}
