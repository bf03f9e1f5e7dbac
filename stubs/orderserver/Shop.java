// Part of the small working replacement of the ordering server, which can't be had here (see
// OrderServer.java).
package orderserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentSkipListMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The server's state, all in memory, started from the seed data (/orderserver/seed.json):
 * the catalog, users and their sessions, orders and group orders, ratings and notifications.
 * Prices are always worked out here from the catalog, never taken from the app.
 */
public class Shop {
    static final ObjectMapper JSON = new ObjectMapper();
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final SecureRandom RANDOM = new SecureRandom();

    public static class User {
        public long id;
        public String name, email, token, refreshToken, facebookToken, pushId;
        public boolean guest, privacyPolicy;
        String salt, passwordHash;
        public final List<Note> notes = new CopyOnWriteArrayList<>();
        public final Map<Long, Float> ratings = new TreeMap<>();
    }

    /** A push history entry; kind is the app's notification_id (8 = order ready). */
    public static class Note {
        public long id;
        public int kind;
        public String title, content, createdAt;
        public boolean read;
    }

    /** An order line: a product, its count and the selected modification ids. */
    public static class Line {
        public long id, productId, joinerId;
        public int count;
        public String comment;
        public Set<Long> mods = new TreeSet<>();
    }

    /**
     * An order, or a group order (group; open while people add to it). Nothing in the server sets
     * paid: payment is a billing service that is not rebuilt, so only a test marks an order paid.
     */
    public static class Order {
        public long id, userId, shopId;
        public String type, takeawayTime, createdAt, groupCode;
        public int tableId;
        public Long promoCodeId;
        public boolean group, open, cancelled;
        public volatile boolean paid;
        public final List<Line> lines = new ArrayList<>();
    }

    /** The seed data; a test may change settings in it, e.g. emergency_shutdown or blockers. */
    public final JsonNode seed;
    final Map<Long, JsonNode> products = new LinkedHashMap<>();
    final Map<Long, JsonNode> promos = new LinkedHashMap<>();
    public final Map<Long, User> users = new ConcurrentSkipListMap<>();
    public final Map<Long, Order> orders = new ConcurrentSkipListMap<>();
    /** Swish payment request tokens handed out by orders/pay, to their order id. */
    public final Map<String, Long> payments = new ConcurrentHashMap<>();
    /** E-mail addresses that asked for a password reset, and waiter calls, in order. */
    public final List<String> passwordResets = new CopyOnWriteArrayList<>(), waiterCalls = new CopyOnWriteArrayList<>();
    private long userSeq, orderSeq, lineSeq, noteSeq;

    Shop() throws IOException {
        try (InputStream in = Shop.class.getResourceAsStream("/orderserver/seed.json")) {
            if (in == null) throw new IOException("/orderserver/seed.json is not on the class path");
            seed = JSON.readTree(in);
        }
        for (JsonNode p : seed.get("products")) products.put(p.get("id").asLong(), p);
        for (JsonNode p : seed.get("promocodes")) promos.put(p.get("id").asLong(), p);
        for (JsonNode u : seed.get("users")) {
            newUser(u.get("name").asText(), u.get("email").asText(), u.get("password").asText(), false)
                    .privacyPolicy = u.path("privacy_policy").asBoolean();
        }
        for (JsonNode s : seed.get("orders")) {
            Order o = new Order();
            o.userId = byEmail(s.get("email").asText()).id;
            o.createdAt = s.get("created_at").asText();
            o.type = s.get("type").asText();
            o.tableId = s.path("table_id").asInt();
            for (JsonNode i : s.get("items")) {
                Line l = new Line();
                l.productId = i.get(0).asLong();
                l.count = i.get(1).asInt();
                l.mods = selection(products.get(l.productId), null);
                add(o, l);
            }
            add(o);
        }
    }

    // ---- users and sessions

    User newUser(String name, String email, String password, boolean guest) {
        User u = new User();
        u.id = ++userSeq;
        u.name = name;
        u.email = email;
        u.guest = guest;
        u.token = newToken();
        u.refreshToken = newToken();
        if (password != null) setPassword(u, password);
        JsonNode w = seed.get("welcome");
        note(u, 1, w.get("title").asText(), w.get("content").asText());
        users.put(u.id, u);
        return u;
    }

    void note(User u, int kind, String title, String content) {
        Note n = new Note();
        n.id = ++noteSeq;
        n.kind = kind;
        n.title = title;
        n.content = content;
        n.createdAt = now();
        u.notes.add(0, n);
    }

    User byEmail(String email) {
        for (User u : users.values()) if (u.email.equalsIgnoreCase(email.trim())) return u;
        return null;
    }

    User byToken(String token) {
        if (token != null) for (User u : users.values()) if (u.token.equals(token)) return u;
        return null;
    }

    void setPassword(User u, String password) {
        u.salt = newToken();
        u.passwordHash = hash(u.salt + password);
    }

    boolean checkPassword(User u, String password) {
        return u.passwordHash != null && u.passwordHash.equals(hash(u.salt + password));
    }

    static String hash(String s) {
        try {
            return hex(MessageDigest.getInstance("SHA-256").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    static String hex(byte[] bytes) {
        StringBuilder b = new StringBuilder();
        for (byte x : bytes) b.append(String.format("%02x", x));
        return b.toString();
    }

    /** A random 32-character token (sessions, refresh tokens, payment requests). */
    static String newToken() {
        byte[] b = new byte[16];
        RANDOM.nextBytes(b);
        return hex(b);
    }

    String newGroupCode() {
        String abc = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        while (true) {
            StringBuilder b = new StringBuilder();
            for (int i = 0; i < 6; i++) b.append(abc.charAt(RANDOM.nextInt(abc.length())));
            if (group(b.toString()) == null) return b.toString();
        }
    }

    static String now() {
        return LocalDateTime.now().format(TIME);
    }

    // ---- orders

    void add(Order o) {
        o.id = ++orderSeq;
        orders.put(o.id, o);
    }

    void add(Order o, Line l) {
        if (l.id == 0) l.id = ++lineSeq;
        o.lines.add(l);
    }

    /** The open group order with this code, if any. */
    Order group(String code) {
        for (Order o : orders.values()) if (o.group && o.open && code.equalsIgnoreCase(o.groupCode)) return o;
        return null;
    }

    Order openGroupOf(long userId) {
        for (Order o : orders.values()) if (o.group && o.open && o.userId == userId) return o;
        return null;
    }

    // ---- catalog and prices

    List<JsonNode> properties(JsonNode product) {
        List<JsonNode> out = new ArrayList<>();
        for (JsonNode name : product.path("props")) out.add(seed.get("properties").get(name.asText()));
        return out;
    }

    /**
     * The selected modification ids from the properties the app sent (null: the defaults). Locked
     * ones keep their default; a single-select property has one choice, the default if none.
     */
    Set<Long> selection(JsonNode product, JsonNode sent) {
        Set<String> picked = new HashSet<>(); // by id, or by title when the app sent no id
        for (JsonNode p : sent == null ? JSON.createArrayNode() : sent) {
            for (JsonNode m : p.path("modifications")) {
                if (m.path("is_selected").asInt() == 1) picked.add(m.has("id") ? "#" + m.get("id").asLong() : m.path("title").asText());
            }
        }
        Set<Long> out = new TreeSet<>();
        for (JsonNode prop : properties(product)) {
            boolean single = "single".equals(prop.get("select_type").asText());
            Long first = null, dflt = null;
            for (JsonNode m : prop.get("modifications")) {
                long id = m.get("id").asLong();
                boolean def = m.get("is_default").asInt() == 1;
                boolean on = sent == null || m.get("is_locked").asInt() == 1 ? def
                        : picked.contains("#" + id) || picked.contains(m.get("title").asText());
                if (!single && on) out.add(id);
                if (single && on && first == null) first = id;
                if (single && def && dflt == null) dflt = id;
            }
            if (first != null || dflt != null) out.add(first != null ? first : dflt);
        }
        return out;
    }

    /** A line from one Article JSON object as the app sends it, priced from the catalog. */
    Line line(JsonNode article, int count, long joinerId) {
        long id = article.path("id").asLong();
        JsonNode p = products.get(id);
        if (p == null) throw new OrderServer.Fail(400, "Unknown product " + id);
        if (!p.path("available").asBoolean(true)) throw new OrderServer.Fail(409, p.get("title").asText() + " is not available");
        if (count < 1 || count > 99) throw new OrderServer.Fail(400, "The count must be 1 to 99");
        Line l = new Line();
        l.productId = id;
        l.count = count;
        l.joinerId = joinerId;
        l.mods = selection(p, article.has("properties") ? article.get("properties") : null);
        String c = article.path("comment").asText("").trim();
        l.comment = c.isEmpty() ? null : c.substring(0, Math.min(c.length(), 200));
        return l;
    }

    /** The lines of a cart ("items": a JSON array of cart items with their Article in details). */
    List<Line> lines(String json, long joinerId) {
        List<Line> out = new ArrayList<>();
        if (json == null) return out;
        JsonNode items;
        try {
            items = JSON.readTree(json);
        } catch (IOException e) {
            throw new OrderServer.Fail(400, "The items are not valid JSON");
        }
        if (!items.isArray()) throw new OrderServer.Fail(400, "The items must be a list");
        for (JsonNode e : items) {
            JsonNode d = e.has("details") ? e.get("details") : e;
            out.add(line(d, e.has("count") ? e.get("count").asInt() : d.path("count").asInt(1), joinerId));
        }
        return out;
    }

    BigDecimal extra(Line l) {
        BigDecimal sum = BigDecimal.ZERO;
        for (JsonNode prop : properties(products.get(l.productId))) {
            for (JsonNode m : prop.get("modifications")) {
                if (l.mods.contains(m.get("id").asLong())) sum = sum.add(m.get("price").decimalValue());
            }
        }
        return sum;
    }

    BigDecimal lineTotal(Line l) {
        return products.get(l.productId).get("price").decimalValue().add(extra(l)).multiply(BigDecimal.valueOf(l.count));
    }

    BigDecimal total(List<Line> lines) {
        BigDecimal sum = BigDecimal.ZERO;
        for (Line l : lines) sum = sum.add(lineTotal(l));
        return money(sum);
    }

    /** VAT in the (VAT-inclusive) prices, by rate, after scaling by factor (a discount). */
    Map<String, String> vats(List<Line> lines, BigDecimal factor) {
        Map<Integer, BigDecimal> byRate = new TreeMap<>();
        for (Line l : lines) {
            int rate = products.get(l.productId).path("vat").asInt(seed.get("default_vat").asInt());
            BigDecimal vat = lineTotal(l).multiply(factor).multiply(BigDecimal.valueOf(rate))
                    .divide(BigDecimal.valueOf(100 + rate), 6, RoundingMode.HALF_UP);
            byRate.merge(rate, vat, BigDecimal::add);
        }
        Map<String, String> out = new LinkedHashMap<>();
        for (Map.Entry<Integer, BigDecimal> e : byRate.entrySet()) out.put(e.getKey().toString(), money(e.getValue()).toPlainString());
        return out;
    }

    static BigDecimal money(BigDecimal v) {
        return v.setScale(2, RoundingMode.HALF_UP);
    }

    /** The sum of an order after its promo code. */
    BigDecimal value(Order o) {
        return discounted(total(o.lines), o.promoCodeId == null ? null : promos.get(o.promoCodeId));
    }

    static BigDecimal discounted(BigDecimal total, JsonNode promo) {
        if (promo == null) return total;
        BigDecimal v = promo.get("value").decimalValue();
        BigDecimal out = "percentage".equals(promo.get("type").asText())
                ? total.multiply(BigDecimal.valueOf(100).subtract(v)).divide(BigDecimal.valueOf(100))
                : total.subtract(v).max(BigDecimal.ZERO);
        return money(out);
    }

    // ---- promo codes and checkout options

    boolean visible(User u, JsonNode promo) {
        return promo.path("advertised").asBoolean() || u.email.equalsIgnoreCase(promo.path("email").asText());
    }

    /** How many more times the user can use the code: its uses (1 by default) minus paid orders with it. */
    int usesLeft(User u, JsonNode promo) {
        if (LocalDateTime.parse(promo.get("end_date").asText(), TIME).isBefore(LocalDateTime.now())) return 0;
        int left = promo.path("uses").asInt(1);
        for (Order o : orders.values()) {
            if (o.userId == u.id && o.paid && Long.valueOf(promo.get("id").asLong()).equals(o.promoCodeId)) left--;
        }
        return Math.max(0, left);
    }

    static boolean blocked(JsonNode option, LocalTime t) {
        for (JsonNode b : option.path("blockers")) {
            if (!t.isBefore(LocalTime.parse(b.get("from").asText())) && !t.isAfter(LocalTime.parse(b.get("to").asText()))) return true;
        }
        return false;
    }

    /** The seed's checkout options, each active only while none of its blockers holds now. */
    JsonNode checkoutOptions() {
        ObjectNode all = seed.get("checkout_options").deepCopy();
        LocalTime t = LocalTime.now();
        all.fields().forEachRemaining(e -> ((ObjectNode) e.getValue())
                .put("active", e.getValue().path("active").asBoolean() && !blocked(e.getValue(), t)));
        return all;
    }

    // ---- the JSON the app reads

    static Map<String, Object> m(Object... kv) {
        Map<String, Object> out = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) out.put((String) kv[i], kv[i + 1]);
        return out;
    }

    Map<String, Object> user(User u) {
        return m("id", u.id, "name", u.name, "email", u.email, "persist_code", u.token,
                "privacy_policy", u.privacyPolicy, "guest", u.guest);
    }

    /** A product as an Article; with a line, its selections, count, comment and item id. */
    Map<String, Object> article(JsonNode p, Line l, String base) {
        long id = p.get("id").asLong();
        List<Object> nutritions = new ArrayList<>(), allergens = new ArrayList<>(), props = new ArrayList<>();
        for (JsonNode n : p.path("nutritions")) nutritions.add(m("title", n.get(0).asText(), "quantity", n.get(1).asText()));
        for (JsonNode a : p.path("allergens")) {
            int n = 0;
            while (n < seed.get("allergens").size() && !seed.get("allergens").get(n).asText().equals(a.asText())) n++;
            allergens.add(m("id", n + 1, "title", a.asText(), "product_id", id));
        }
        for (JsonNode prop : properties(p)) {
            List<Object> mods = new ArrayList<>();
            for (JsonNode x : prop.get("modifications")) {
                int sel = l == null ? x.get("is_default").asInt() : l.mods.contains(x.get("id").asLong()) ? 1 : 0;
                mods.add(m("id", x.get("id").asLong(), "title", x.get("title").asText(), "price", money(x.get("price").decimalValue()),
                        "is_default", x.get("is_default").asInt(), "is_selected", sel, "is_locked", x.get("is_locked").asInt()));
            }
            props.add(m("title", prop.get("title").asText(), "select_type", prop.get("select_type").asText(), "modifications", mods));
        }
        JsonNode label = p.path("label");
        Map<String, Object> a = m("id", id, "title", p.get("title").asText(), "description", p.path("description").asText(""),
                "image", base + "images/" + p.path("image").asText("product-" + id + ".png"),
                "price", money(p.get("price").decimalValue()), "my_price", money(l == null ? BigDecimal.ZERO : extra(l)),
                "category_id", p.get("category_id").asLong(),
                "label", m("takeaway", label.path("takeaway").asBoolean(), "under_18", label.path("under_18").asBoolean()),
                "nutritions", nutritions, "allergens", allergens,
                "comment", l == null || l.comment == null ? "" : l.comment,
                "comment_available", p.path("comment_available").asBoolean(), "properties", props);
        if (l != null) {
            a.put("count", l.count);
            a.put("item_id", l.id);
        }
        return a;
    }

    Map<String, Object> item(Line l, String base) {
        User joiner = users.get(l.joinerId);
        return m("id", l.id, "count", l.count, "details", article(products.get(l.productId), l, base),
                "joiner_id", l.joinerId, "joiner", l.joinerId == 0 || joiner == null ? null : m("name", joiner.name));
    }

    List<Object> items(Order o, String base) {
        List<Object> out = new ArrayList<>();
        for (Line l : o.lines) out.add(item(l, base));
        return out;
    }

    Map<String, Object> order(Order o, String base) {
        return m("id", o.id, "value", value(o), "created_at", o.createdAt, "products", items(o, base), "is_group_order", o.group);
    }

    Map<String, Object> groupView(Order g, String base) {
        return m("id", g.id, "group_code", g.groupCode, "items", items(g, base));
    }

    Map<String, Object> promo(JsonNode c, User u, String base) {
        return m("id", c.get("id").asLong(), "title", c.get("title").asText(), "type", c.get("type").asText(),
                "value", c.get("value").decimalValue(), "end_date", c.get("end_date").asText(),
                "can_be_used", usesLeft(u, c), "image", base + "images/" + c.path("image").asText("promo.png"));
    }

    static Map<String, Object> note(Note n) {
        return m("id", n.id, "title", n.title, "content", n.content, "created_at", n.createdAt,
                "notification_id", n.kind, "notification_pivot", m("is_read", n.read ? 1 : 0));
    }
}
