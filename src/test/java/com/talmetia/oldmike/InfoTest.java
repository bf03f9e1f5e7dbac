/*
 * Checks main-screen behaviour that depends on server replies: the call-waiter dialog, the
 * takeaway-orders badge and its ids dialog, and the emergency shut-down notice. It also checks the
 * signed-in drawer's entries and the rate-dialog counter. Each test drives activities through the
 * ServerTest harness and changes the server's seed or orders to choose which reply the app gets.
 * The shut-down test builds its activities with Robolectric controllers, because it needs exact
 * control of the lifecycle order. drawerIds is a helper for reading the drawer's entries.
 */
package com.talmetia.oldmike;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.fasterxml.jackson.databind.node.ObjectNode;
import com.talmetia.oldmike.adapter.NavigationDrawerAdapter;
import com.talmetia.oldmike.bus.NumOfTakeawayOrders;
import com.talmetia.oldmike.bus.Refresh;
import com.talmetia.oldmike.utils.SettingsManager;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import orderserver.Shop;

import static com.talmetia.oldmike.DrawerTest.dialog;
import static com.talmetia.oldmike.DrawerTest.frames;
import static com.talmetia.oldmike.DrawerTest.openDrawer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The main screen's waiter call, takeaway badge and closed notice; the rules of the drawer, badges and rate counter. */
public class InfoTest extends ServerTest {

    /** The footer's call-waiter dialog confirms the call, or shows the server's message. */
    @Test
    public void callWaiter() {
        // A press with an empty table field must stop at a local field error before anything is
        // sent.
        MainActivity main = startMain();
        main.findViewById(R.id.ivFCallWaiter).performClick();
        View call = dialog(main, "call_water_dialog");
        call.findViewById(R.id.btnCall).performClick();
        EditText table = call.findViewById(R.id.etTableNumber);
        assertEquals(main.getString(R.string.toast_table_number_incorrect), table.getError().toString());
        // "0" passes the local check, but the server refuses it, and its message comes back as a
        // toast.
        table.setText("0");
        call.findViewById(R.id.btnCall).performClick();
        waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("Please enter your table number", toast());

        main.findViewById(R.id.ivFCallWaiter).performClick();
        call = dialog(main, "call_water_dialog");
        ((EditText) call.findViewById(R.id.etTableNumber)).setText("7");
        call.findViewById(R.id.btnCall).performClick();
        // For table 7 the server's reply appears in a message dialog, and the server records a
        // call whose text starts with the table number.
        assertEquals("A waiter is on the way to table 7.", text(dialog(main, "dialog"), R.id.tvMessage));
        assertTrue(server.shop.waiterCalls.get(0).startsWith("table 7 "));

        // Selecting one footer icon must also deselect the others, here the cart icon.
        main.setSelectedFooterImage(R.id.ivFCallWaiter);
        assertTrue(main.findViewById(R.id.ivFCallWaiter).isSelected());
        assertFalse(main.findViewById(R.id.ivFCart).isSelected());
    }

    /** Adds n takeaway orders of today for the seeded user. */
    void takeaways(int n) {
        for (int i = 0; i < n; i++) {
            Shop.Order o = new Shop.Order();
            // Ids follow the map's size, so with n orders already stored the next one gets 100+n;
            // each put grows the map, and the next id in the loop is one higher.
            o.id = 100 + server.orders.size();
            o.userId = 1;
            o.type = "takeaway";
            o.takeawayTime = "12:30";
            // createdAt uses today's date, so these orders count as today's takeaways for the
            // badge.
            o.createdAt = LocalDate.now() + " 12:00:00";
            server.orders.put(o.id, o);
        }
    }

    /** The takeaway badge and its caps: the dashboard's count after none, the ids dialog, "99+". */
    @Test
    public void takeawayBadgeAndOrderIds() {
        MainActivity main = startMain();
        View frame = main.findViewById(R.id.flOrdersId), count = main.findViewById(R.id.tvOrdersId);
        // With no takeaway orders, the dashboard reply hides the count, and the frame stays hidden
        // with it.
        waitFor(() -> count.getVisibility() == View.GONE);
        assertEquals(View.GONE, frame.getVisibility());

        takeaways(1);
        // Refresh makes the main screen ask the server again, so the new order shows up in the
        // badge.
        EventBus.getDefault().post(new Refresh());
        waitFor(() -> frame.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("1", text(frame, R.id.tvOrdersId));
        frame.performClick();
        RecyclerView ids = dialog(main, "order_id_dialog").findViewById(R.id.lv_id);
        waitFor(() -> ids.getAdapter().getItemCount() == 1);
        // Lets the RecyclerView lay out its rows so that child 0 exists before its text is read.
        frames();
        assertEquals("A102\n12:30", text(ids.getChildAt(0), R.id.tv_id));

        // One plus 99 gives 100 orders, and a count above 99 is shown as "99+".
        takeaways(99);
        EventBus.getDefault().post(new Refresh());
        waitFor(() -> text(frame, R.id.tvOrdersId).equals("99+"));
        // Posting NumOfTakeawayOrders sets the badge directly: 0 hides the count, while exactly 99
        // is still shown in full.
        EventBus.getDefault().post(new NumOfTakeawayOrders(0));
        assertEquals(View.GONE, count.getVisibility());
        EventBus.getDefault().post(new NumOfTakeawayOrders(99));
        assertEquals(View.VISIBLE, count.getVisibility());
        assertEquals("99", text(frame, R.id.tvOrdersId));
    }

    /** Back from the background, MainActivity shows the emergency shut-down notice. */
    @Test
    public void closedNoticeOnReturnToForeground() {
        // Runs the real start path: splash, login, the login result handed back to splash, then
        // MainActivity; the first two are then destroyed so only main is left.
        ActivityController<SplashActivity> splash = Robolectric.buildActivity(SplashActivity.class).setup();
        Intent toLogin = nextStarted(splash.get());
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        logIn(login.get());
        shadowOf(splash.get()).receiveResult(toLogin, shadowOf(login.get()).getResultCode(), shadowOf(login.get()).getResultIntent());
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, nextStarted(splash.get())).setup();
        login.pause().stop().destroy();
        splash.pause().stop().destroy();

        ((ObjectNode) server.shop.seed).put("emergency_shutdown", 1);
        main.pause().stop();
        // the notice's reply comes once another screen has covered MainActivity: it waits for the return
        ActivityController<FAQActivity> faq;
        // The server object's monitor is held while main resumes, FAQ covers it and main stops;
        // main's request on resume is then answered only after main is already covered.
        synchronized (server) {
            main.restart().resume();
            faq = Robolectric.buildActivity(FAQActivity.class).setup();
            main.pause().stop();
        }
        awaitReplies();
        // While covered by FAQ, main must not have shown the notice, even though the reply has
        // arrived.
        assertNull(main.get().getSupportFragmentManager().findFragmentByTag("CHECKOUT_OPTIONS_DIALOG"));
        faq.pause();
        main.restart().resume();
        faq.stop().destroy();
        // Returning main to the front shows the notice the held-back reply asked for.
        View notice = dialog(main.get(), "CHECKOUT_OPTIONS_DIALOG");
        assertEquals(main.get().getString(R.string.emergensy_shut_down_main_1), text(notice, R.id.tvSubtitle));
        main.pause().stop().destroy();
    }

    /**
     * Opens the drawer and collects each entry's view id in adapter order.
     */
    static List<Integer> drawerIds(AbsActivity activity) {
        NavigationDrawerAdapter adapter = openDrawer(activity);
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < adapter.getItemCount(); i++) ids.add(adapter.getItem(i).getId());
        return ids;
    }

    /** The drawer's entries for a signed-in user. */
    @Test
    public void drawerEntriesForUser() {
        // A signed-in user's drawer has exactly these eleven entries, in this order.
        assertEquals(Arrays.asList(R.id.menu_profile, R.id.menu_notifications, R.id.menu_restaurants, R.id.menu_promo_code,
                R.id.menu_group_order, R.id.menu_history, R.id.menu_faq, R.id.menu_instructions, R.id.menu_rate_us,
                R.id.menu_share, R.id.menu_log_out), drawerIds(startMain()));
    }

    /** The rate dialog follows the payment-done dialog only on the payment that finds the counter at 5. */
    @Test
    public void rateDialogOnceAtCounterFive() {
        logIn();
        // Four increments set the counter to 4 before the first of the three payments below.
        for (int i = 0; i < 4; i++) SettingsManager.incrementRateCounter();
        for (int counter = 4; counter <= 6; counter++) {
            // Each launch with PAYMENT_ACCEPTED shows the payment-done dialog, and the rate dialog
            // can only follow when that dialog is closed.
            MainActivity main = launch(MainActivity.class, new Intent().putExtra(MainActivity.PAYMENT_ACCEPTED, true));
            waitFor(() -> main.getFragmentManager().findFragmentByTag("paymentDialog") != null);
            main.getFragmentManager().findFragmentByTag("paymentDialog").getView().findViewById(R.id.iv_close).performClick();
            frames();
            assertEquals(counter == 5, main.getFragmentManager().findFragmentByTag("rateDialog") != null);
        }
        // After the three payments, the stored counter reads 6.
        assertEquals(6, SettingsManager.getRateCounter());
    }
}
