/*
 * A small working replacement of the ordering server, which can't be had here.
 *
 * It answers every endpoint the app calls (network/RetrofitService.java), in the envelope
 * {"status_code","status_text","data"}, and does the real work in memory (Shop) from the seed
 * data in /orderserver/seed.json: accounts and sessions, the paged menu, promo codes, VAT,
 * orders, group orders, ratings and notifications. Failures are HTTP errors (400, 401 for a
 * missing or unknown Access-Token only, 402, 403, 404, 409, 422) with status_code 1 and null data.
 *
 * Payment is a billing service that is not rebuilt: this stand-in answers "not paid". No endpoint
 * marks an order paid; a test may do so with server.orders.get(id).paid = true.
 *
 * Run: java orderserver.OrderServer [port]   (default 8080; base URL http://127.0.0.1:<port>/)
 */
package orderserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.imageio.ImageIO;

import orderserver.Shop.Line;
import orderserver.Shop.Note;
import orderserver.Shop.Order;
import orderserver.Shop.User;

import static orderserver.Shop.m;

public class OrderServer {

    /** An HTTP error: its status and the message sent as status_text. */
    static class Fail extends RuntimeException {
        final int status;

        Fail(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    /** A success with its own status_text (the app shows it in a toast). */
    static class Done {
        final String text;
        final Object data;

        Done(String text, Object data) {
            this.text = text;
            this.data = data;
        }
    }

    /** One request: query and form fields, path parts, the session's user (null if none). */
    static class Req {
        final Map<String, String> p = new HashMap<>();
        final List<String> args = new ArrayList<>();
        User user;
        String base;

        String opt(String k) {
            String v = p.get(k);
            return v == null || v.trim().isEmpty() ? null : v;
        }

        String need(String k) {
            String v = opt(k);
            if (v == null) throw new Fail(400, "Missing " + k);
            return v;
        }

        long num(String k) {
            return parse(need(k), k);
        }

        long num(String k, long dflt) {
            return opt(k) == null ? dflt : num(k);
        }

        long arg(int i) {
            return parse(args.get(i), "id");
        }

        static long parse(String v, String k) {
            return (long) decimal(v, k);
        }

        static double decimal(String v, String k) {
            try {
                return Double.parseDouble(v.trim());
            } catch (NumberFormatException e) {
                throw new Fail(400, "Invalid " + k);
            }
        }

        /** A user id sent in a field must be the session's own. */
        void self(String k) {
            if (opt(k) != null && num(k) != user.id) throw new Fail(403, "Not allowed for this account");
        }
    }

    interface Handler {
        Object run(Req r) throws Exception;
    }

    static class Route {
        final String method;
        final Pattern path;
        final boolean open;
        final Handler handler;

        Route(String method, String path, boolean open, Handler handler) {
            this.method = method;
            this.path = Pattern.compile(path.replace("{}", "([^/]+)"));
            this.open = open;
            this.handler = handler;
        }
    }

    public final Shop shop;
    /** Every order and group order by id; a test (only) marks one paid: orders.get(id).paid = true. */
    public final Map<Long, Order> orders;
    private final List<Route> routes = new ArrayList<>();
    private final Map<String, byte[]> images = new HashMap<>();
    private final HttpServer http;

    private OrderServer(int port) throws IOException {
        shop = new Shop();
        orders = shop.orders;
        routes();
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        http.createContext("/", this::serve);
        http.start();
    }

    /** Starts a server on 127.0.0.1 at this port (0: a free one). */
    public static OrderServer start(int port) {
        try {
            return new OrderServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return http.getAddress().getPort();
    }

    public String baseUrl() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public void stop() {
        http.stop(0);
    }

    public static void main(String[] args) {
        OrderServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Order server running at " + s.baseUrl());
    }

    // ---- HTTP plumbing

    private void serve(HttpExchange x) throws IOException {
        int status = 200;
        String type = "application/json; charset=utf-8";
        byte[] out;
        try {
            Object res;
            synchronized (this) {
                res = dispatch(x);
            }
            if (res instanceof byte[]) {
                type = "image/png";
                out = (byte[]) res;
            } else {
                Done d = res instanceof Done ? (Done) res : new Done("OK", res);
                out = Shop.JSON.writeValueAsBytes(m("status_code", 0, "status_text", d.text, "data", d.data));
            }
        } catch (Fail f) {
            status = f.status;
            out = Shop.JSON.writeValueAsBytes(m("status_code", 1, "status_text", f.getMessage(), "data", null));
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
            out = Shop.JSON.writeValueAsBytes(m("status_code", 1, "status_text", "Server error", "data", null));
        }
        x.getResponseHeaders().set("Content-Type", type);
        x.sendResponseHeaders(status, out.length);
        try (OutputStream o = x.getResponseBody()) {
            o.write(out);
        }
    }

    private Object dispatch(HttpExchange x) throws Exception {
        String path = x.getRequestURI().getRawPath().replaceAll("^/+|/+$", "");
        boolean known = false;
        for (Route rt : routes) {
            Matcher mt = rt.path.matcher(path);
            if (!mt.matches()) continue;
            known = true;
            if (!rt.method.equals(x.getRequestMethod())) continue;
            Req r = new Req();
            form(x.getRequestURI().getRawQuery(), r.p);
            form(new String(x.getRequestBody().readAllBytes(), StandardCharsets.UTF_8), r.p);
            for (int i = 1; i <= mt.groupCount(); i++) r.args.add(URLDecoder.decode(mt.group(i), "UTF-8"));
            String host = x.getRequestHeaders().getFirst("Host");
            r.base = "http://" + (host != null ? host : "127.0.0.1:" + port()) + "/";
            r.user = shop.byToken(x.getRequestHeaders().getFirst("Access-Token"));
            if (!rt.open && r.user == null) throw new Fail(401, "Please log in");
            return rt.handler.run(r);
        }
        throw known ? new Fail(405, "Method not allowed") : new Fail(404, "Not found");
    }

    private static void form(String s, Map<String, String> into) throws IOException {
        if (s == null || s.isEmpty()) return;
        for (String kv : s.split("&")) {
            int i = kv.indexOf('=');
            String k = URLDecoder.decode(i < 0 ? kv : kv.substring(0, i), "UTF-8");
            if (!k.isEmpty()) into.put(k, i < 0 ? "" : URLDecoder.decode(kv.substring(i + 1), "UTF-8"));
        }
    }

    private void on(String method, String path, Handler h) {
        routes.add(new Route(method, path, false, h));
    }

    private void open(String method, String path, Handler h) {
        routes.add(new Route(method, path, true, h));
    }

    /** One page (numbers from 1; 0 is served as 1): next_page is the next number, null on the last. */
    private Map<String, Object> page(List<?> all, long page) {
        long size = shop.seed.get("page_size").asInt(20), n = Math.max(1, page);
        int from = (int) Math.min(all.size(), (n - 1) * size), to = (int) Math.min(all.size(), from + size);
        return m("next_page", to < all.size() ? n + 1 : null, "items", new ArrayList<>(all.subList(from, to)));
    }

    private void version(Req r) {
        if (r.num("version", Integer.MAX_VALUE) < shop.seed.get("min_version").asInt()) {
            throw new Fail(422, "Please install the latest version of the app");
        }
    }

    private Order ownOrder(Req r, long id) {
        Order o = orders.get(id);
        if (o == null || o.cancelled) throw new Fail(404, "Unknown order");
        if (o.userId != r.user.id) throw new Fail(403, "This is not your order");
        return o;
    }

    private JsonNode product(long id) {
        JsonNode p = shop.products.get(id);
        if (p == null || !p.path("available").asBoolean(true)) throw new Fail(404, "Unknown product");
        return p;
    }

    private JsonNode json(String s) {
        try {
            return Shop.JSON.readTree(s);
        } catch (IOException e) {
            throw new Fail(400, "Invalid JSON");
        }
    }

    /** In shop mode every line must come from the shop (category) the order is for. */
    private void checkShop(List<Line> lines, long shopId) {
        if (!shop.seed.get("shop_mode").asBoolean() || shopId == 0) return;
        for (Line l : lines) {
            if (shop.products.get(l.productId).get("category_id").asLong() != shopId) {
                throw new Fail(400, "All products must come from the same restaurant");
            }
        }
    }

    /** Ordering this way must be open now: no emergency shut-down, allowed, not blocked. */
    private JsonNode checkOpen(String type) {
        JsonNode opt = shop.checkoutOptions().get(type.replace('-', '_'));
        if (opt == null) throw new Fail(400, "Unknown order type " + type);
        if (shop.seed.get("emergency_shutdown").asInt() == 1 || !opt.path("allowed").asBoolean() || !opt.path("active").asBoolean()) {
            throw new Fail(403, opt.path("label").asText(type) + " is closed right now");
        }
        return opt;
    }

    /** Sets type, table and takeaway time from the form (its subtype says which) after checking them. */
    private void setType(Order o, Req r, String type) {
        JsonNode opt = checkOpen(type);
        String sub = r.opt("subtype");
        o.tableId = 0;
        o.takeawayTime = null;
        if (type.equals("in-house")) {
            if (sub == null || !opt.path(sub).path("allowed").asBoolean()) throw new Fail(400, "Choose a table number or a reservation");
            if (sub.equals("table_number")) {
                o.tableId = (int) r.num("table_id", 0);
                if (o.tableId <= 0) throw new Fail(400, "Please enter your table number");
            }
        } else if (type.equals("takeaway")) {
            String key = "as_soon_as_possible".equals(sub) ? "asap" : sub;
            if (key == null || !opt.path(key).path("allowed").asBoolean()) throw new Fail(400, "Choose when to pick up the order");
            if (sub.equals("pick_your_time")) {
                String t = r.need("takeaway_time").trim();
                LocalTime time;
                try {
                    time = LocalTime.parse(t.substring(t.lastIndexOf(' ') + 1));
                } catch (DateTimeParseException e) {
                    throw new Fail(400, "Invalid takeaway time");
                }
                if (Shop.blocked(opt, time)) throw new Fail(403, "Takeaway is closed at that time");
                o.takeawayTime = time.toString().substring(0, 5);
            }
        }
        o.type = type;
    }

    private void checkLines(Order o) {
        if (o.lines.isEmpty()) throw new Fail(400, "The order is empty");
        if (!"takeaway".equals(o.type)) return;
        for (Line l : o.lines) {
            JsonNode p = shop.products.get(l.productId);
            if (p.path("label").path("takeaway").asBoolean()) throw new Fail(400, p.get("title").asText() + " can't be taken away");
        }
    }

    private Order ownGroup(Req r) {
        Order g = orders.get(r.num("id"));
        if (g == null || !g.group || g.cancelled) throw new Fail(404, "Unknown group order");
        if (g.userId != r.user.id) throw new Fail(403, "Only the group's owner can change it");
        if (!g.open) throw new Fail(409, "The group order is closed");
        return g;
    }

    private Line groupLine(Order g, long itemId) {
        for (Line l : g.lines) if (l.id == itemId) return l;
        throw new Fail(404, "Unknown item");
    }

    private byte[] image(String name) throws IOException {
        byte[] png = images.get(name);
        if (png == null) {
            BufferedImage img = new BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB);
            int rgb = Color.HSBtoRGB((name.hashCode() & 0xff) / 255f, 0.45f, 0.9f);
            for (int y = 0; y < 64; y++) for (int x = 0; x < 64; x++) img.setRGB(x, y, rgb);
            ByteArrayOutputStream b = new ByteArrayOutputStream();
            ImageIO.write(img, "png", b);
            images.put(name, png = b.toByteArray());
        }
        return png;
    }

    // ---- the endpoints

    private void routes() {
        // accounts
        open("POST", "users/login", r -> {
            version(r);
            User u = shop.byEmail(r.need("email"));
            if (u == null || !shop.checkPassword(u, r.need("password"))) throw new Fail(400, "Wrong e-mail or password");
            return shop.user(u);
        });
        open("GET", "users/register-guest", r -> {
            version(r);
            User u = shop.newUser("Guest", "", null, true);
            u.email = "guest-" + u.id + "@guest.invalid";
            return shop.user(u);
        });
        open("POST", "users/facebook/login", r -> {
            version(r);
            String token = r.need("facebook_token");
            for (User u : shop.users.values()) if (token.equals(u.facebookToken)) return shop.user(u);
            User u = shop.newUser("Facebook user", "", null, false);
            u.email = "facebook-" + u.id + "@facebook.invalid";
            u.facebookToken = token;
            return shop.user(u);
        });
        open("POST", "users/register", r -> {
            version(r);
            String email = r.need("email").trim(), password = r.need("password");
            if (!email.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) throw new Fail(400, "Invalid e-mail address");
            if (password.length() < 6) throw new Fail(400, "The password must have at least 6 characters");
            if (!password.equals(r.opt("password_confirm"))) throw new Fail(400, "The passwords do not match");
            if (r.num("privacy_policy", 0) != 1) throw new Fail(400, "Please accept the privacy policy");
            if (shop.byEmail(email) != null) throw new Fail(409, "This e-mail address is already registered");
            String name = r.opt("name") != null ? r.opt("name").trim() : email.substring(0, email.indexOf('@'));
            User u = shop.newUser(name, email, password, false);
            u.privacyPolicy = true;
            return new Done("Your account is ready. Please log in.", shop.user(u));
        });
        on("POST", "users/change-password", r -> {
            r.self("user_id");
            if (!shop.checkPassword(r.user, r.need("old_password"))) throw new Fail(400, "The old password is wrong");
            String password = r.need("new_password");
            if (password.length() < 6) throw new Fail(400, "The password must have at least 6 characters");
            shop.setPassword(r.user, password);
            return new Done("Your password has been changed", shop.user(r.user));
        });
        open("POST", "users/password-reset", r -> {
            User u = shop.byEmail(r.need("email"));
            if (u == null || u.guest) throw new Fail(404, "There is no account with this e-mail address");
            shop.passwordResets.add(u.email);
            return new Done("We have sent you an e-mail to reset your password", m("email", u.email));
        });
        on("POST", "users/privacy-policy", r -> {
            r.user.privacyPolicy = r.num("privacy_policy") == 1;
            return shop.user(r.user);
        });
        open("POST", "members/token", r -> {
            User u = shop.byEmail(r.need("username"));
            if (!"refresh_token".equals(r.opt("grant_type")) || u == null || !r.need("refresh_type").equals(u.refreshToken)) {
                throw new Fail(400, "Invalid refresh token");
            }
            u.refreshToken = Shop.newToken();
            return m("access_token", u.token, "refresh_token", u.refreshToken);
        });

        // start-up, settings, dashboard
        open("GET", "prelogin/fetch", r -> m("shop_mode", shop.seed.get("shop_mode").asBoolean(),
                "guest_allowed", shop.seed.get("guest_allowed").asBoolean(),
                "app_version", m("android", shop.seed.get("app_version").asInt()),
                "emergency_shutdown", shop.seed.get("emergency_shutdown").asInt(),
                "checkout_options", shop.checkoutOptions()));
        open("GET", "restaurants/show", r -> shop.seed.get("restaurant"));
        on("GET", "settings/read", r -> m("restaurants", shop.seed.get("locations")));
        on("POST", "push/register", r -> {
            r.self("participant_id");
            r.user.pushId = r.need("reg_id");
            return m("reg_id", r.user.pushId);
        });
        on("GET", "users/dashboard", r -> {
            Order g = shop.openGroupOf(r.user.id);
            List<String> ids = new ArrayList<>();
            String today = LocalDate.now().toString();
            for (Order o : orders.values()) {
                if (o.userId != r.user.id || o.open || o.cancelled || !"takeaway".equals(o.type) || !o.createdAt.startsWith(today)) continue;
                String at = o.takeawayTime != null ? o.takeawayTime
                        : LocalDateTime.parse(o.createdAt, Shop.TIME).plusMinutes(15).toLocalTime().toString().substring(0, 5);
                ids.add("A" + o.id + " " + at);
            }
            int unread = 0;
            for (Note n : r.user.notes) if (!n.read) unread++;
            return m("group_code", g == null ? null : g.groupCode, "group_items", g == null ? 0 : g.lines.size(),
                    "group_order_id", g == null ? 0 : g.id, "num_of_takeaway_orders", ids.size(),
                    "takeaway_orders_ids", ids, "num_of_unread_notifications", unread);
        });
        open("GET", "images/{}", r -> image(r.args.get(0)));

        // menu and products
        on("GET", "categories/all", r -> m("next_page", false, "categories", shop.seed.get("categories")));
        on("GET", "products/all/{}/{}", r -> {
            long category = r.arg(0);
            boolean known = false;
            for (JsonNode c : shop.seed.get("categories")) known |= c.get("id").asLong() == category;
            if (!known) throw new Fail(404, "Unknown category");
            List<Object> list = new ArrayList<>();
            for (JsonNode p : shop.products.values()) {
                if (p.get("category_id").asLong() == category && p.path("available").asBoolean(true)) list.add(shop.article(p, null, r.base));
            }
            return page(list, r.arg(1));
        });
        on("POST", "products/show", r -> shop.article(product(r.num("id")), null, r.base));

        // promo codes
        on("POST", "promocodes/advertised", r -> {
            r.self("user_id");
            List<Object> list = new ArrayList<>();
            for (JsonNode c : shop.promos.values()) {
                if (c.path("advertised").asBoolean() && shop.usesLeft(r.user, c) > 0) list.add(shop.promo(c, r.user, r.base));
            }
            return m("advertised", list);
        });
        on("POST", "promocodes/userspromocodes", r -> {
            r.self("user_id");
            List<Object> list = new ArrayList<>();
            for (JsonNode c : shop.promos.values()) if (!r.user.guest && shop.visible(r.user, c)) list.add(shop.promo(c, r.user, r.base));
            return m("promocodes", list);
        });
        on("POST", "promocodes/preview", r -> {
            r.self("user_id");
            JsonNode c = shop.promos.get(r.num("promo_code_id"));
            if (c == null || !shop.visible(r.user, c)) throw new Fail(404, "Unknown promo code");
            if (shop.usesLeft(r.user, c) == 0) throw new Fail(400, "This promo code can't be used");
            List<Line> lines = shop.lines(r.need("items"), 0);
            if (lines.isEmpty()) throw new Fail(400, "The cart is empty");
            BigDecimal total = shop.total(lines), price = Shop.discounted(total, c);
            BigDecimal factor = total.signum() == 0 ? BigDecimal.ONE : price.divide(total, 10, RoundingMode.HALF_UP);
            return m("order", Collections.singletonList(m("final_price", price, "vats", shop.vats(lines, factor))));
        });

        // bill, orders, payment
        on("POST", "orders/preview-vats", r -> shop.vats(shop.lines(r.opt("items"), 0), BigDecimal.ONE));
        on("POST", "orders/place", r -> {
            r.self("customer_id");
            Order o = new Order();
            o.userId = r.user.id;
            for (Line l : shop.lines(r.need("items"), 0)) shop.add(o, l);
            o.shopId = r.num("shop_id", 0);
            checkShop(o.lines, o.shopId);
            setType(o, r, r.need("type"));
            checkLines(o);
            o.createdAt = Shop.now();
            shop.add(o);
            return m("id", o.id);
        });
        on("POST", "orders/pay", r -> {
            r.self("customer_id");
            Order o = ownOrder(r, r.num("order_id"));
            if (o.open) throw new Fail(409, "The group order is not finished");
            String type = r.need("payment_type");
            if (type.equals("swish")) {
                if (o.paid) throw new Fail(409, "The order is already paid");
                long promo = r.num("promo_code_id", 0);
                if (promo > 0) {
                    JsonNode c = shop.promos.get(promo);
                    if (c == null || !shop.visible(r.user, c)) throw new Fail(404, "Unknown promo code");
                    if (shop.usesLeft(r.user, c) == 0) throw new Fail(400, "This promo code can't be used");
                    o.promoCodeId = promo;
                }
                String token = Shop.newToken();
                shop.payments.put(token, o.id);
                return m("token", token);
            }
            if (!type.equals("dibs_easy") && !type.equals("dibs")) throw new Fail(400, "Unknown payment type");
            if (!o.paid) throw new Fail(402, "Order is not paid");
            return m("id", o.id);
        });
        on("GET", "orders/check", r -> {
            String token = r.opt("payment_request_token");
            Long id = token == null ? null : shop.payments.get(token);
            Order o = id == null ? null : orders.get(id);
            if (o == null || o.userId != r.user.id || !o.paid) throw new Fail(404, "Order is not paid");
            return m("token", token);
        });
        on("POST", "orders/availability-check", r -> {
            Order o = ownOrder(r, r.num("order_id"));
            for (Line l : o.lines) {
                JsonNode p = shop.products.get(l.productId);
                if (!p.path("available").asBoolean(true)) throw new Fail(409, p.get("title").asText() + " is not available any more");
            }
            return m("id", o.id);
        });
        on("GET", "orders/history", r -> {
            r.self("customer_id");
            List<Object> list = new ArrayList<>();
            for (Order o : orders.values()) {
                if (o.userId == r.user.id && !o.open && !o.cancelled) list.add(0, shop.order(o, r.base));
            }
            return page(list, r.num("page", 1));
        });
        on("GET", "waiter/call", r -> {
            long table = r.num("table_id");
            if (table <= 0) throw new Fail(400, "Please enter your table number");
            long shopId = r.num("shop_id", 0);
            shop.waiterCalls.add("table " + table + (shopId > 0 ? " shop " + shopId : "") + " at " + Shop.now());
            return m("table_id", table);
        });

        // group orders
        on("POST", "orders/create-group", r -> {
            r.self("customer_id");
            if (shop.openGroupOf(r.user.id) != null) throw new Fail(409, "You already have an open group order");
            Order g = new Order();
            g.userId = r.user.id;
            g.group = g.open = true;
            g.groupCode = shop.newGroupCode();
            g.shopId = r.num("shop_id", 0);
            for (Line l : shop.lines(r.opt("items"), 0)) shop.add(g, l);
            checkShop(g.lines, g.shopId);
            g.createdAt = Shop.now();
            shop.add(g);
            return shop.groupView(g, r.base);
        });
        on("POST", "orders/join-group", r -> {
            r.self("joiner_id");
            Order g = shop.group(r.need("group_code").trim());
            if (g == null) throw new Fail(404, "There is no open group order with this code");
            if (g.userId == r.user.id) throw new Fail(400, "This is your own group order");
            List<Line> lines = shop.lines(r.need("items"), r.user.id);
            if (lines.isEmpty()) throw new Fail(400, "The cart is empty");
            checkShop(lines, g.shopId);
            for (Line l : lines) shop.add(g, l);
            return m("id", g.id, "group_code", g.groupCode);
        });
        on("POST", "orders/cancel-group", r -> {
            r.self("owner_id");
            Order g = shop.group(r.need("group_code").trim());
            if (g == null) throw new Fail(404, "There is no open group order with this code");
            if (g.userId != r.user.id) throw new Fail(403, "Only the group's owner can cancel it");
            g.open = false;
            g.cancelled = true;
            return m("id", g.id);
        });
        on("GET", "orders/items", r -> {
            Order g = orders.get(r.num("id"));
            if (g == null || g.cancelled) throw new Fail(404, "Unknown order");
            boolean member = g.userId == r.user.id;
            for (Line l : g.lines) member |= l.joinerId == r.user.id;
            if (!member) throw new Fail(403, "This is not your order");
            return shop.groupView(g, r.base);
        });
        on("POST", "orders/update", r -> {
            Order g = ownGroup(r);
            String kind = r.need("updateType");
            if (kind.equals("add-item") || kind.equals("edit-item")) {
                JsonNode a = json(r.need("item"));
                if (kind.equals("add-item")) {
                    shop.add(g, shop.line(a, a.path("count").asInt(1), 0));
                } else {
                    Line old = groupLine(g, a.has("item_id") ? a.get("item_id").asLong() : r.num("item_id"));
                    Line l = shop.line(a, a.path("count").asInt(old.count), old.joinerId);
                    l.id = old.id;
                    g.lines.set(g.lines.indexOf(old), l);
                }
            } else if (kind.equals("delete-item")) {
                g.lines.remove(groupLine(g, r.num("item_id")));
            } else if (kind.equals("type")) {
                setType(g, r, r.need("newValue"));
            } else if (kind.equals("finish-group-order")) {
                if (g.type == null) g.type = "in-house";
                checkOpen(g.type);
                checkLines(g);
                g.open = false;
                g.createdAt = Shop.now();
            } else {
                throw new Fail(400, "Unknown updateType " + kind);
            }
            return shop.groupView(g, r.base);
        });

        // ratings
        on("POST", "rates/customer-ratings", r -> {
            r.self("customer_id");
            List<Object> list = new ArrayList<>();
            for (JsonNode q : shop.seed.get("rating_questions")) {
                long id = q.get("id").asLong();
                list.add(m("id", id, "rate", q.get("rate").asText(), "rating", r.user.ratings.getOrDefault(id, 0f)));
            }
            return m("ratings", list);
        });
        on("POST", "rates/rating", r -> {
            r.self("customer_id");
            String[] ids = r.need("rate_ids").split(","), values = r.need("ratings").split(",");
            if (ids.length != values.length) throw new Fail(400, "Every question needs a rating");
            Map<Long, Float> given = new HashMap<>();
            for (int i = 0; i < ids.length; i++) {
                long id = Req.parse(ids[i], "rate id");
                float v = (float) Req.decimal(values[i], "rating");
                boolean known = false;
                for (JsonNode q : shop.seed.get("rating_questions")) known |= q.get("id").asLong() == id;
                if (!known || v < 0 || v > 5) throw new Fail(400, "Invalid rating");
                given.put(id, v);
            }
            r.user.ratings.putAll(given);
            return new Done("Thank you for your rating", m("ratings", given.size()));
        });

        // notifications
        on("POST", "push/history", r -> {
            r.self("id");
            List<Object> list = new ArrayList<>();
            for (Note n : r.user.notes) list.add(Shop.note(n));
            return page(list, r.num("page", 1));
        });
        on("POST", "users/history-seen", r -> {
            r.self("user_id");
            for (Note n : r.user.notes) n.read = true;
            return m("unread", 0);
        });
        on("POST", "users/history-seen/{}", r -> {
            r.self("user_id");
            for (Note n : r.user.notes) {
                if (n.id == r.arg(0)) {
                    n.read = true;
                    return Shop.note(n);
                }
            }
            throw new Fail(404, "Unknown notification");
        });
    }
}
