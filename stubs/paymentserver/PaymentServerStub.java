/*
 * A stand-in for the card payment server that dk.dorvatec.android.library.DibsPayment posts its
 * payment window to. That server is a billing service that can't be had here.
 *
 * It answers the ping (any request but a POST) with 200, and a POST of the payment data with a
 * payment page that shows the order and amount it got and tells the app it has loaded
 * (Android.didLoadPaymentWindow). Its only button cancels (Android.paymentCancelled): it charges
 * nothing and never accepts a payment by itself.
 *
 * Run: java paymentserver.PaymentServerStub [port]   (default 8081; the app reads the address
 * from the system property dibs.payment.servers, e.g. http://127.0.0.1:8081/paymentwindow)
 */
package paymentserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;

public class PaymentServerStub {

    private final HttpServer http;
    /** The payment data of the last post, as the form text it came in. */
    public volatile String posted;

    private PaymentServerStub(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a stand-in on 127.0.0.1 at this port (0: a free one). */
    public static PaymentServerStub start(int port) {
        try {
            return new PaymentServerStub(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The payment window's address, the value for dibs.payment.servers. */
    public String url() {
        return "http://127.0.0.1:" + http.getAddress().getPort() + "/paymentwindow";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        PaymentServerStub s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8081);
        System.out.println("Payment server stand-in running at " + s.url());
    }

    private void serve(HttpExchange x) throws IOException {
        byte[] out = new byte[0];
        if ("POST".equals(x.getRequestMethod())) {
            String form = new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            posted = form;
            String order = "", amount = "";
            for (String kv : form.split("&")) {
                String[] p = kv.split("=", 2);
                String v = p.length > 1 ? URLDecoder.decode(p[1], "UTF-8").replaceAll("[<>&\"']", "") : "";
                if (p[0].equals("orderid")) order = v;
                if (p[0].equals("amount")) amount = v;
            }
            out = ("<html><body onload=\"Android.didLoadPaymentWindow()\">"
                    + "<p>Order " + order + ", amount " + amount + "</p>"
                    + "<p>Card payments are not taken here.</p>"
                    + "<button onclick=\"Android.paymentCancelled('orderid=" + order + "')\">Cancel</button>"
                    + "<script>var DibsPaymentManager = {doCancelPayment: function() {"
                    + " Android.paymentCancelled('orderid=" + order + "'); }};</script>"
                    + "</body></html>").getBytes(StandardCharsets.UTF_8);
            x.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
        }
        x.sendResponseHeaders(200, out.length == 0 ? -1 : out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }
}
