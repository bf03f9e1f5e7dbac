/*
 * Tests the card payment window (DibsPayment) by driving its WebView and JavaScript bridge the way
 * a loaded payment page would. load points PaymentServer at a server list, builds the window, and
 * records each listener callback as a string in calls. open adds the shared PaymentServerStub,
 * waits until the page has been handed to the WebView, and takes the bridge registered as
 * "Android". The tests call that bridge as the page's script would, then compare the recorded call
 * list.
 */
package com.talmetia.oldmike;

import android.webkit.WebView;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import dk.dorvatec.android.library.DibsPayment;
import dk.dorvatec.android.library.PaymentBridge;
import dk.dorvatec.android.library.PaymentData;
import dk.dorvatec.android.library.PaymentResultListener;
import dk.dorvatec.android.library.PaymentServer;
import paymentserver.PaymentServerStub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The card payment window against the payment server stand-in. PaymentServer keeps the
 * server it found for the process, so one stand-in serves the class and the failing ping runs
 * first (name order).
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PaymentWindowTest extends ServerTest {
    /**
     * Static because JUnit builds a new instance for each test method, so one server started by
     * open serves the later tests; nothing here stops it.
     */
    private static PaymentServerStub payments;

    /**
     * Listener events in arrival order, compared as whole strings, e.g. "[loaded, accepted
     * {orderid=42, transact=7001}]".
     */
    private final List<String> calls = new ArrayList<>();
    private DibsPayment window;

    static class CardPayment extends PaymentData {
        /**
         * The flow data below is what the page echoes back as "Order 42, amount 12900".
         */
        CardPayment() {
            super("merchant-1", "SEK");
        }

        @Override
        protected Map<String, String> generateFlowSpecificData() {
            Map<String, String> data = new HashMap<>();
            data.put("orderid", "42");
            data.put("amount", "12900");
            return data;
        }

        @Override
        protected String getMethod() {
            return "purchase";
        }
    }

    /** Loads the window from the given servers, recording the listener's calls. */
    private void load(String servers) {
        // The system property outlives this test, so every later load must set it again.
        System.setProperty(PaymentServer.SERVERS_PROPERTY, servers);
        window = new DibsPayment(App.get());
        window.setPaymentResultListener(new PaymentResultListener() {
            public void paymentWindowLoaded() { calls.add("loaded"); }
            // TreeMap sorts the keys so the asserted text does not depend on the map order the
            // window passes; the other callbacks print their map as given.
            public void paymentAccepted(Map<String, String> p) { calls.add("accepted " + new TreeMap<>(p)); }
            public void paymentCancelled(Map<String, String> p) { calls.add("cancelled " + p); }
            public void errorOccurred(Map<String, String> p) { calls.add("error " + p); }
            public void failedLoadingPaymentWindow() { calls.add("failed"); }
        });
        window.loadPaymentWindow(new CardPayment());
    }

    private ShadowWebView page() {
        // Relies on the WebView being the window's first child.
        return shadowOf((WebView) window.getChildAt(0));
    }

    /** Loads the window from the stand-in and returns the bridge the page's script calls. */
    private PaymentBridge open() {
        if (payments == null) payments = PaymentServerStub.start(0);
        load(payments.url());
        // The page arrives as data with the server URL as base; the bridge is fetched only once
        // that load has happened.
        waitFor(() -> page().getLastLoadDataWithBaseURL() != null);
        return (PaymentBridge) page().getJavascriptInterface("Android");
    }

    @Test
    public void pingFailingFailsTheWindow() {
        PaymentServerStub down = PaymentServerStub.start(0);
        // Stopping the server right after start leaves a URL that no longer answers, so the ping
        // fails and only "failed" should be recorded.
        down.stop();
        load(down.url());
        waitFor(() -> calls.contains("failed"));
    }

    @Test
    public void windowShowsThePageAndRelaysItsCalls() {
        PaymentBridge bridge = open();
        assertEquals(payments.url(), page().getLastLoadDataWithBaseURL().baseUrl);
        assertTrue(page().getLastLoadDataWithBaseURL().data.contains("Order 42, amount 12900"));
        // the library's version from its properties file
        assertTrue(payments.posted.contains("version=1.0.0"));

        // what the page's script calls on load and when the payment is accepted
        bridge.didLoadPaymentWindow();
        // The page passes a query string; the listener sees it split into a map.
        bridge.paymentAccepted("orderid=42&transact=7001");
        // Callbacks can reach the listener later through the main looper, so the test waits
        // instead of asserting at once.
        waitFor(() -> calls.size() == 2);
        assertEquals("[loaded, accepted {orderid=42, transact=7001}]", calls.toString());
    }

    @Test
    public void windowCancelAsksThePageWhileOpen() {
        PaymentBridge bridge = open();
        bridge.didLoadPaymentWindow();
        waitFor(() -> calls.contains("loaded"));
        window.cancelPayment();
        // While the page is open, cancelling is passed on to the page's script as a javascript:
        // URL instead of reporting to the listener directly.
        assertEquals("javascript:DibsPaymentManager.doCancelPayment()", page().getLastLoadedUrl());
        bridge.paymentCancelled("orderid=42");
        waitFor(() -> calls.size() == 2);
        // The page has already reported its cancel, so the test expects this second call to report
        // "cancelled" with an empty map itself.
        window.cancelPayment();
        assertEquals("[loaded, cancelled {orderid=42}, cancelled {}]", calls.toString());
    }
}
