/*
 * Tests checkout against the embedded OrderServer. Products go into the Cart singleton through the
 * app's service, then the app is walked from main through cart and suggestions to
 * EatInOutActivity, BillActivity and ChooseCodeActivity. Each next activity is launched from the
 * intent the previous one started. Tests edit the server's seed JSON (blockers, active flags,
 * emergency_shutdown) to trigger the refusal dialogs, and clean runs around every test to empty
 * all blockers. Where the timing of resumes matters, an ActivityController drives the lifecycle by
 * hand.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talmetia.oldmike.model.Cart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.io.IOException;

import orderserver.OrderServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** How to order (EatInOutActivity) and the bill, reached from the app's start. */
public class CheckoutTest extends ServerTest {

    /**
     * Runs both before and after each test, so seed changes made by one test, even a failing one,
     * don't reach the next.
     */
    @Before
    @After
    public void clean() {
        clean(server);
    }

    /** No blockers, so nothing depends on the time of day. */
    static void clean(OrderServer server) {
        // putArray swaps each checkout option's blockers for an empty array. Every entry under
        // checkout_options has to be a JSON object for the cast to succeed.
        for (JsonNode option : server.shop.seed.get("checkout_options")) ((ObjectNode) option).putArray("blockers");
    }

    static void addToCart(long... products) {
        for (long id : products) {
            try {
                // Fetches the product synchronously with execute() and adds one piece of it. An
                // IOException is rethrown unchecked, which fails the test.
                Cart.getInstance().addToCart(App.get().getService().getProduct(id).execute().body().getData(), 1);
            } catch (IOException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** From Main with the products in the cart, on through cart and suggestions: the intent of EatInOutActivity. */
    static Intent toEatInOut(MainActivity main) {
        main.findViewById(R.id.ivFCart).performClick();
        CartActivity cart = launch(CartActivity.class, nextStarted(main));
        cart.findViewById(R.id.btnOrder).performClick();
        SuggestedActivity suggested = launch(SuggestedActivity.class, nextStarted(cart));
        suggested.findViewById(R.id.btnNext).performClick();
        return nextStarted(suggested);
    }

    static EatInOutActivity eatInOut(long... products) {
        MainActivity main = startMain();
        addToCart(products);
        // Launches EatInOutActivity from the intent that the suggestions screen started. The
        // scroll view becoming visible is the point after which the tests tap on this screen.
        EatInOutActivity eatInOut = launch(EatInOutActivity.class, toEatInOut(main));
        waitFor(() -> eatInOut.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        return eatInOut;
    }

    /** Eating in at table 7: the bill. */
    static BillActivity bill(long... products) {
        EatInOutActivity eatInOut = eatInOut(products);
        eatInOut.findViewById(R.id.cbEatIn).performClick();
        ((EditText) eatInOut.findViewById(R.id.etEatIn)).setText("7");
        eatInOut.findViewById(R.id.btnCheckout).performClick();
        return launch(BillActivity.class, nextStarted(eatInOut));
    }

    static void click(View parent, int id) {
        parent.findViewById(id).performClick();
        // Idling the main looper runs the work posted by the tap, such as toasts and dialogs,
        // before the caller asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void takeawayAtAPickedTimeOpensBill() {
        EatInOutActivity eatInOut = eatInOut(101, 203);
        View screen = eatInOut.getWindow().getDecorView();
        // Checking out with no option chosen is refused. Eat-in without a table number is refused
        // next.
        click(screen, R.id.btnCheckout);
        assertEquals(eatInOut.getString(R.string.toast_choose_eat_in_take_out), toast());
        click(screen, R.id.cbEatIn);
        click(screen, R.id.btnCheckout);
        assertEquals(eatInOut.getString(R.string.toast_table_number_incorrect), toast());
        click(screen, R.id.cbTakeOut);
        click(screen, R.id.tvPickTime);
        ViewGroup picker = eatInOut.findViewById(R.id.timePicker);
        // Tapping the picker's first child gives a time the screen rejects as not in the future.
        // Two taps on its third child then make checkout succeed.
        picker.getChildAt(0).performClick();
        click(screen, R.id.btnCheckout);
        assertEquals(eatInOut.getString(R.string.you_must_select_time_in_future), toast());
        picker.getChildAt(2).performClick();
        picker.getChildAt(2).performClick();
        click(screen, R.id.btnCheckout);
        Intent bill = nextStarted(eatInOut);
        assertEquals(BillActivity.class.getName(), bill.getComponent().getClassName());
        assertEquals("takeaway", bill.getStringExtra("type"));
        assertEquals("pick_your_time", bill.getStringExtra("subtype"));
        // back on the screen, buffet sends nothing of the takeaway
        click(screen, R.id.cbBuffet);
        click(screen, R.id.btnCheckout);
        bill = nextStarted(eatInOut);
        assertEquals("buffet", bill.getStringExtra("type"));
        assertNull(bill.getStringExtra("subtype"));
    }

    /** Choose-code screen from the bill: picks the code at position, or drops the chosen one (-1). */
    static void choosePromo(BillActivity bill, int position) {
        bill.findViewById(R.id.btnChangePromo).performClick();
        // The bill starts the chooser for a result. The test launches the chooser from that
        // request and later hands the chooser's result code and intent back to the bill through
        // receiveResult.
        Intent request = nextStarted(bill);
        ChooseCodeActivity codes = launch(ChooseCodeActivity.class, request);
        RecyclerView list = codes.findViewById(R.id.listCodes);
        waitFor(() -> list.getAdapter().getItemCount() == 5);
        // Idling after the five codes load lets the list bind its rows, so
        // findViewHolderForAdapterPosition finds one to tap.
        shadowOf(Looper.getMainLooper()).idle();
        if (position < 0) codes.findViewById(R.id.btnRemovePromo).performClick();
        else list.findViewHolderForAdapterPosition(position).itemView.performClick();
        shadowOf(bill).receiveResult(request, shadowOf(codes).getResultCode(), shadowOf(codes).getResultIntent());
    }

    @Test
    public void billTakesTipAndPromoCode() {
        BillActivity bill = bill(101, 203);
        LinearLayout vats = bill.findViewById(R.id.llVats);
        waitFor(() -> vats.getChildCount() > 0);
        assertEquals("VAT 1 (12%)", text(vats.getChildAt(0), R.id.tvVat));
        // VAT is contained in the sum: 151.00 × 12 / 112 ≈ 16.18.
        assertEquals("16.18 kr", text(vats.getChildAt(0), R.id.tvValue));
        assertEquals("151.00 kr", text(vats.getRootView(), R.id.tv_sum));
        bill.findViewById(R.id.btn_addTip).performClick();
        EditText tip = bill.findViewById(R.id.et_addTip);
        tip.setText("10");
        tip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("161.00 kr", text(vats.getRootView(), R.id.tv_sum));
        // Tapping the tip label and submitting an empty tip takes the tip off again, bringing the
        // sum back to 151.00.
        bill.findViewById(R.id.tv_addTip).performClick();
        tip.setText("");
        tip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertEquals("151.00 kr", text(vats.getRootView(), R.id.tv_sum));
        tip.setText("10");
        tip.onEditorAction(EditorInfo.IME_ACTION_DONE);
        choosePromo(bill, 0);
        // A 10 % code applies to the order but not the tip: 151.00 × 0.9 = 135.90, plus the 10.00
        // tip gives 145.90. The VAT then becomes 135.90 × 12 / 112 ≈ 14.56.
        waitFor(() -> text(vats.getRootView(), R.id.tv_sum).equals("145.90 kr"));
        assertEquals("10 %", text(vats.getRootView(), R.id.tv_promocode));
        assertEquals("14.56 kr", text(vats.getChildAt(0), R.id.tvValue));
        click(vats.getRootView(), R.id.btnCheckout);
        // A valid checkout opens the payment dialog under the tag ChoosePaymentServicesDialog.
        assertNotNull(bill.getSupportFragmentManager().findFragmentByTag("ChoosePaymentServicesDialog"));
    }

    @Test
    public void fixedPromoCodeAndItsRemoval() {
        BillActivity bill = bill(101, 203);
        View screen = bill.getWindow().getDecorView();
        choosePromo(bill, 1);
        // A fixed code of 20 kr gives 151.00 - 20.00 = 131.00.
        waitFor(() -> text(screen, R.id.tv_sum).equals("131.00 kr"));
        assertEquals("20 kr", text(screen, R.id.tv_promocode));
        assertEquals(bill.getString(R.string.change_promo), text(screen, R.id.btnChangePromo));
        // Removing the code brings back the full sum, a 0 kr discount and the plain promo label on
        // the button.
        choosePromo(bill, -1);
        assertEquals("151.00 kr", text(screen, R.id.tv_sum));
        assertEquals("0 kr", text(screen, R.id.tv_promocode));
        assertEquals(bill.getString(R.string.promo_code), text(screen, R.id.btnChangePromo));
    }

    /** The options fail to load, then answer once the screen is stopped: a blocker waits for the next resume. */
    @Test
    public void optionsFailOrAnswerLate() {
        MainActivity main = startMain();
        addToCart(201);
        Intent intent = toEatInOut(main);
        int port = server.port();
        // Keeps the port and user 1's session token, so the restarted server answers on the same
        // address and still accepts the app's session.
        String session = server.shop.users.get(1L).token;
        // Lets the replies already in flight finish before the server stops.
        awaitReplies();
        server.stop();
        ActivityController<EatInOutActivity> controller = Robolectric.buildActivity(EatInOutActivity.class, intent).setup();
        EatInOutActivity eatInOut = controller.get();
        waitFor(() -> toast().equals(eatInOut.getString(R.string.something_went_wrong)));
        // After the failure, the progress bar is hidden and the screen is left without options.
        assertEquals(View.GONE, eatInOut.findViewById(R.id.progress_bar).getVisibility());

        server = OrderServer.start(port);
        server.shop.users.get(1L).token = session;
        blockAllDay(server, "buffet");
        // The resume inside this block asks for the options again. The test expects the answer
        // only once the activity has been stopped, and then no blocker dialog may appear.
        synchronized (server) {
            controller.pause().resume();
            controller.pause().stop();
        }
        awaitReplies();
        assertNull(blocker(eatInOut));
        // A restart and resume load the options again, and this time the buffet blocker is shown.
        controller.restart().resume();
        waitFor(() -> blocker(eatInOut) != null);
        controller.pause().stop().destroy();
    }

    /** Blocked all day (so at any time of day) and inactive, as the server makes a blocked option. */
    static void blockAllDay(OrderServer server, String option) {
        ObjectNode o = (ObjectNode) server.shop.seed.get("checkout_options").get(option);
        // Marks the option inactive and adds one blocker spanning 00:00:00 to 23:59:59, so it is
        // blocked whatever the time of day.
        o.put("active", false);
        o.putArray("blockers").addObject().put("from", "00:00:00").put("to", "23:59:59");
    }

    /** The dialog checkoutOptionsHandler gave EatInOutActivity on its last resume: title, subtitle, rows. */
    static String blocker(EatInOutActivity eatInOut) {
        Fragment f = eatInOut.getSupportFragmentManager().findFragmentByTag(EatInOutActivity.CHECKOUT_OPTIONS_DIALOG);
        // Returns null when no dialog is shown under the tag, which the tests use to assert that
        // nothing blocks.
        if (f == null) return null;
        StringBuilder s = new StringBuilder(text(f.getView(), R.id.tvTitle) + "|" + text(f.getView(), R.id.tvSubtitle));
        LinearLayout rows = f.getView().findViewById(R.id.llCheckoutOptions);
        for (int i = 0; i < rows.getChildCount(); i++) {
            // Joins title, subtitle and each row's label and time with "|". Label and time are
            // appended with nothing between them, as in "Buffet: 00:00 - 23:59".
            s.append("|").append(text(rows.getChildAt(i), R.id.tvCheckoutLabel)).append(text(rows.getChildAt(i), R.id.tvCheckoutTime));
        }
        return s.toString();
    }

    static void dismissBlocker(EatInOutActivity eatInOut) {
        ((DialogFragment) eatInOut.getSupportFragmentManager().findFragmentByTag(EatInOutActivity.CHECKOUT_OPTIONS_DIALOG)).dismiss();
        // Idles the looper so that the dismissal has taken effect before the next tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void refusalsBlockersAndShutDown() {
        MainActivity main = startMain();
        addToCart(201);
        ActivityController<EatInOutActivity> controller = Robolectric.buildActivity(EatInOutActivity.class, toEatInOut(main)).setup();
        EatInOutActivity eatInOut = controller.get();
        waitFor(() -> eatInOut.findViewById(R.id.scrollView).getVisibility() == View.VISIBLE);
        assertNull(blocker(eatInOut));
        View screen = eatInOut.getWindow().getDecorView();
        click(screen, R.id.cbTakeOut);
        click(screen, R.id.btnCheckout);
        // Takeaway is refused on this seed with the takeaway_not_allowed message.
        assertEquals(eatInOut.getString(R.string.takeaway_not_allowed), toast());
        click(screen, R.id.cbEatIn);
        // With eat-in checked, focus on tvEatIn and no table number typed, the bill intent carries
        // the table_reservation subtype and table number 0.
        eatInOut.findViewById(R.id.tvEatIn).requestFocus();
        click(screen, R.id.btnCheckout);
        Intent bill = nextStarted(eatInOut);
        assertEquals("table_reservation", bill.getStringExtra("subtype"));
        assertEquals(0, bill.getIntExtra("tableNumber", -1));

        blockAllDay(server, "buffet");
        // Pausing and resuming reloads the options. With only buffet blocked, the dialog has the
        // attention title and one row naming Buffet.
        controller.pause().resume();
        waitFor(() -> blocker(eatInOut) != null);
        String attention = eatInOut.getString(R.string.attention);
        assertEquals(attention + "|" + eatInOut.getString(R.string.right_now_we_cannot_take_orders_for) + "|Buffet: 00:00 - 23:59", blocker(eatInOut));

        // Blocks every other option too. All blocked gives the sorry title and a single row with
        // only the time, no label.
        for (String option : new String[]{"in_house", "takeaway", "collect_at_bar"}) blockAllDay(server, option);
        controller.pause().resume();
        waitFor(() -> blocker(eatInOut) != null);
        assertEquals(eatInOut.getString(R.string.sorry) + "|" + eatInOut.getString(R.string.right_now_we_cannot_take_orders_for2) + "|00:00 - 23:59", blocker(eatInOut));
        dismissBlocker(eatInOut);
        // After dismissal, tapping eat-in shows the dialog again for that option alone, labelled
        // Eat in.
        click(screen, R.id.cbEatIn);
        View single = eatInOut.getSupportFragmentManager().findFragmentByTag(EatInOutActivity.CHECKOUT_OPTIONS_DIALOG).getView();
        assertEquals("Eat in 00:00 - 23:59", text(single, R.id.tvCheckoutLabel) + " " + text(single, R.id.tvCheckoutTime));

        ((ObjectNode) server.shop.seed).put("emergency_shutdown", 1);
        controller.pause().resume();
        waitFor(() -> blocker(eatInOut) != null);
        String shutDown = attention + "|" + eatInOut.getString(R.string.emergensy_shut_down_main_1);
        assertEquals(shutDown, blocker(eatInOut));
        dismissBlocker(eatInOut);
        // Even after that dialog is dismissed, checkout shows it again instead of going on.
        click(screen, R.id.btnCheckout);
        assertEquals(shutDown, blocker(eatInOut));
        controller.destroy();
    }
}
