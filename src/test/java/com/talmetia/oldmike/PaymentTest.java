/*
 * Pays bills built by CheckoutTest.bill with Swish or by card and checks what the app does with
 * the server's answer. Swish goes out as an intent to the Swish package and comes back as an
 * activity result, after which the app asks the server whether the order is paid. If the server
 * cannot be reached, the check is run again after 10 seconds. The card path loads the server's
 * checkout page in DibsPaymentActivity, and a finished return page triggers the same paid check.
 * pay, installSwish and checkoutPage are shared steps, and clean resets state around each test.
 */
package com.talmetia.oldmike;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.webkit.WebView;

import com.talmetia.oldmike.model.Cart;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import java.time.Duration;

import orderserver.OrderServer;

import static com.talmetia.oldmike.CheckoutTest.bill;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Paying the bill with Swish or by card. */
public class PaymentTest extends ServerTest {

    @Before
    @After
    public void clean() {
        // Shares the checkout tests' reset, before and after each test, so the cart and orders of
        // one payment do not reach the next.
        CheckoutTest.clean(server);
    }

    /** Checkout on the bill, then Swish (btnYes) or card (btnNo) in ChoosePaymentServicesDialog. */
    static void pay(BillActivity bill, int button) {
        // Checkout opens ChoosePaymentServicesDialog, and the button picks the service inside it.
        CheckoutTest.click(bill.getWindow().getDecorView(), R.id.btnCheckout);
        CheckoutTest.click(bill.getSupportFragmentManager().findFragmentByTag("ChoosePaymentServicesDialog").getView(), button);
    }

    static void installSwish(Activity activity) {
        // Registers a package under Swish's package name with the shadow package manager, so the
        // app thinks Swish is installed.
        PackageInfo swish = new PackageInfo();
        swish.packageName = "se.bankgirot.swish";
        shadowOf(activity.getPackageManager()).installPackage(swish);
    }

    @Test
    public void swishPaysOnceTheOrderIsPaid() {
        BillActivity bill = bill(203);
        pay(bill, R.id.btnYes);
        // Without the package, choosing Swish only shows a toast and starts nothing.
        waitFor(() -> toast().equals(bill.getString(R.string.you_do_not_have_swish_installed)));

        installSwish(bill);
        pay(bill, R.id.btnYes);
        Intent swish = nextStarted(bill);
        assertEquals("se.bankgirot.swish", swish.getPackage());
        // The token in the intent's data is the key under which the server records this payment.
        String token = swish.getData().getQueryParameter("token");
        assertEquals("oldmike://swiss", swish.getData().getQueryParameter("callbackurl"));
        shadowOf(bill).receiveResult(swish, Activity.RESULT_OK, null);
        waitFor(() -> toast().equals(bill.getString(R.string.order_is_not_paid)));
        // Coming back while the order is unpaid shows "not paid" and keeps the cart.
        assertFalse(Cart.getInstance().isEmpty());

        // The server's payments map turns the token into the order id, and that order is marked
        // paid before returning from Swish again.
        server.orders.get(server.shop.payments.get(token)).paid = true;
        shadowOf(bill).receiveResult(swish, Activity.RESULT_OK, null);
        Intent main = nextStarted(bill);
        assertTrue(main.getBooleanExtra(MainActivity.PAYMENT_ACCEPTED, false));
        // A paid order empties the cart and starts MainActivity with PAYMENT_ACCEPTED, which shows
        // the payment-done dialog.
        assertTrue(Cart.getInstance().isEmpty());
        assertNotNull(launch(MainActivity.class, main).getFragmentManager().findFragmentByTag("paymentDialog"));
    }

    @Test
    public void swishCheckRetriesAfterAFailureAndStopsWhenNotPaid() {
        BillActivity bill = bill(203);
        installSwish(bill);
        pay(bill, R.id.btnYes);
        Intent swish = nextStarted(bill);
        // Back from Swish with the server down: checked again in 10 s; then up, it answers not paid.
        int port = server.port();
        String session = server.shop.users.get(1L).token;
        server.stop();
        shadowOf(bill).receiveResult(swish, Activity.RESULT_OK, null);
        // With the server down, the first check fails and one retry is pending.
        waitFor(() -> bill.pollCount == 1);
        server = OrderServer.start(port);
        server.shop.users.get(1L).token = session;
        // Moving the looper's clock 10 seconds forward runs the pending retry against the
        // restarted server.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        waitFor(() -> toast().equals(bill.getString(R.string.order_is_not_paid)));
        // A not-paid answer ends the polling: the count is back to 0 and the progress dialog is
        // closed.
        assertEquals(0, bill.pollCount);
        assertFalse(bill.progressDialog.isShowing());
    }

    /** Card: the checkout page of the placed order in DibsPaymentActivity, its WebView. */
    static WebView checkoutPage(BillActivity bill, long[] orderId) {
        pay(bill, R.id.btnNo);
        Intent intent = nextStarted(bill);
        // The card intent carries the placed order's id as a string, which is parsed so the test
        // can find that order on the server.
        orderId[0] = Long.parseLong(intent.getStringExtra("order_id"));
        return launch(DibsPaymentActivity.class, intent).findViewById(R.id.webview);
    }

    @Test
    public void cardPaymentShowsPaymentDone() {
        BillActivity bill = bill(203);
        long[] id = new long[1];
        WebView page = checkoutPage(bill, id);
        // The page loads the server's checkout address with the order id, customer 1 and the
        // user's token.
        assertEquals("https://orders.example/checkout?orderId=" + id[0] + "&customer_id=1&token=" + server.shop.users.get(1L).token,
                shadowOf(page).getLastLoadedUrl());
        server.orders.get(id[0]).paid = true;
        // Telling the WebView client that the return page has finished makes the app check the
        // order, which is paid by now.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://restaurant-checkout.example/payment?orderId=" + id[0]);
        Intent main = nextStarted((Activity) page.getContext());
        assertTrue(Cart.getInstance().isEmpty());
        assertNotNull(launch(MainActivity.class, main).getFragmentManager().findFragmentByTag("paymentDialog"));
    }

    @Test
    public void unpaidCardPaymentClosesTheCheckoutAndKeepsTheCart() {
        BillActivity bill = bill(203);
        long[] id = new long[1];
        WebView page = checkoutPage(bill, id);
        DibsPaymentActivity dibs = (DibsPaymentActivity) page.getContext();
        // The return page for an unpaid order closes the checkout, keeps the cart and starts
        // nothing.
        shadowOf(page).getWebViewClient().onPageFinished(page, "https://restaurant-checkout.example/payment?orderId=" + id[0]);
        waitFor(dibs::isFinishing);
        assertFalse(Cart.getInstance().isEmpty());
        assertNull(shadowOf(dibs).getNextStartedActivity());
    }
}
