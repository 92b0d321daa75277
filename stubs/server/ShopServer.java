// Stand-in for the shop's own server (https://shop.service.example/api/v1/), which can't be had: the
// mission center and the award center, kept in memory for each user of the sign-in part (SignInApi), whom
// a request names by its bearer token; a request without one is refused. It answers {"code", "message", "data"}.
// It is served on AppServer's 127.0.0.1 listener under /api/v1/; business/network/ApiClient reaches it
// through the cloud-config host override "shop_service_example".
package server;

import com.sun.net.httpserver.HttpExchange;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class ShopServer {
    private static final int[] SIGN_IN_AWARDS = {10, 10, 20, 10, 20, 10, 50};
    private static final String[][] MISSIONS = { // event, title, award, url
            {"share", "Share the app", "20", "x8zs://page/mission/share?from_source=mission_center&title=Share%20the%20app"
                    + "&desc=Join%20me%20in%20the%20sandbox%20with%20my%20invite%20code%20%25s&url=https%3A%2F%2Fapp.example%2Fdownload"},
            {"add_cs_group", "Join the player group", "30", "x8zs://page/mission/add_cs_group"},
            {"market", "Rate us in the market", "30", "x8zs://page/mission/market?mission_type=market&market_uri=market%3A%2F%2Fdetails%3Fid%3Dcom.prirerix"},
    };
    private static final int PAGE_SIZE = 10;

    /** One user's part of the shop. */
    public static final class Account {
        /** The user's coins; tests may set them. */
        public long coins;
        private long todayCoins;
        private LocalDate lastSignIn;
        private int signedDays;
        private final Map<String, LocalDate> missionsDone = new HashMap<>();
        private final Set<Integer> liked = new HashSet<>();
        private final List<JSONObject> orders = new ArrayList<>();
    }

    private final SignInApi signIn;
    private final Map<String, Account> accounts = new HashMap<>();
    private final List<JSONObject> goods = new ArrayList<>();
    private final Map<Integer, Integer> likes = new HashMap<>();

    ShopServer(SignInApi signIn) throws Exception {
        this.signIn = signIn;
        String[][] goods = {{"1", "Game gift pack", "50"}, {"2", "VIP code, 7 days", "200"}, {"3", "Rare skin", "500"}};
        for (String[] g : goods) {
            this.goods.add(new JSONObject().put("id", Integer.parseInt(g[0])).put("name", g[1])
                    .put("price", Integer.parseInt(g[2])).put("rule", "One code per order, valid for 30 days.")
                    .put("award_type", "code").put("game_id", 0).put("game_name", "")
                    .put("image", new JSONObject().put("url", "").put("color", "#FFE0A030")));
        }
    }

    /** The shop account of a user of the sign-in part, by name. */
    public synchronized Account account(String username) {
        return accounts.computeIfAbsent(username, name -> new Account());
    }

    synchronized void handle(HttpExchange exchange) {
        try {
            String auth = exchange.getRequestHeaders().getFirst("Authorization");
            JSONObject user = auth == null || !auth.startsWith("Bearer ") ? null
                    : signIn.handle("user/info", new JSONObject().put("accessToken", auth.substring(7))).optJSONObject("data");
            if (user == null) {
                fail(exchange, 401, "unauthorized");
                return;
            }
            Account account = account(user.getString("username"));
            String path = exchange.getRequestURI().getPath().substring("/api/v1/".length());
            String query = exchange.getRequestURI().getRawQuery();
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            LocalDate today = LocalDate.now();
            if (account.lastSignIn == null || !account.lastSignIn.equals(today)) {
                account.todayCoins = 0;
            }
            String[] parts = path.split("/");
            switch (parts[0]) {
                case "mission_center":
                    if (parts.length > 1) {
                        ok(exchange, new JSONObject().put("title", "Rules").put("rule",
                                "Sign in once a day for the day's coins; each mission pays once a day; coins buy the goods of the exchange center."));
                    } else {
                        ok(exchange, missionCenter(today, account));
                    }
                    return;
                case "sign_in":
                    if (!String.valueOf(user.getLong("id")).equals(form(query == null ? "" : query).get("uid"))) {
                        fail(exchange, 403, "Not this user's id");
                        return;
                    }
                    if (today.equals(account.lastSignIn)) {
                        fail(exchange, 1, "Already signed in today");
                        return;
                    }
                    account.signedDays = today.minusDays(1).equals(account.lastSignIn) ? account.signedDays + 1 : 1;
                    account.lastSignIn = today;
                    earn(account, SIGN_IN_AWARDS[today.getDayOfWeek().getValue() - 1]);
                    ok(exchange, null);
                    return;
                case "user_event":
                    String event = new JSONObject(body).optString("event");
                    for (String[] m : MISSIONS) {
                        if (m[0].equals(event) && !today.equals(account.missionsDone.get(event))) {
                            account.missionsDone.put(event, today);
                            earn(account, Integer.parseInt(m[2]));
                            ok(exchange, null);
                            return;
                        }
                    }
                    fail(exchange, 1, "No mission to report");
                    return;
                case "award-center":
                    award(exchange, parts, query, body, account);
                    return;
                default:
                    fail(exchange, 404, "no such endpoint");
            }
        } catch (Throwable e) {
            try {
                fail(exchange, 400, String.valueOf(e));
            } catch (Throwable ignored) {
                exchange.close();
            }
        }
    }

    private void award(HttpExchange exchange, String[] parts, String query, String body, Account account) throws Exception {
        String what = parts.length > 1 ? parts[1] : "";
        switch (what) {
            case "":
                JSONArray list = new JSONArray();
                for (JSONObject g : goods) {
                    list.put(good(g.getInt("id")));
                }
                ok(exchange, new JSONObject().put("money", account.coins).put("list", list));
                break;
            case "has_like":
                JSONArray ids = new JSONObject(body).getJSONArray("ids");
                JSONArray answer = new JSONArray();
                for (int i = 0; i < ids.length(); i++) {
                    answer.put(new JSONObject().put("good_id", ids.getInt(i)).put("has_like", account.liked.contains(ids.getInt(i))));
                }
                ok(exchange, answer);
                break;
            case "like_good":
            case "unlike_good":
                int id = Integer.parseInt(parts[2]);
                boolean like = what.equals("like_good");
                if (like ? account.liked.add(id) : account.liked.remove(id)) {
                    likes.merge(id, like ? 1 : -1, Integer::sum);
                }
                ok(exchange, new JSONObject().put("good_id", id).put("total_likes", likes.getOrDefault(id, 0)));
                break;
            case "sku":
                JSONObject sku = good(Integer.parseInt(parts[2]));
                if (sku == null) {
                    fail(exchange, 2, "No such good");
                } else {
                    ok(exchange, sku);
                }
                break;
            case "order":
                if (parts.length > 2) {
                    for (JSONObject o : account.orders) {
                        if (o.getString("order_no").equals(parts[2])) {
                            ok(exchange, o);
                            return;
                        }
                    }
                    fail(exchange, 2, "No such order");
                    return;
                }
                Map<String, String> form = form(body);
                JSONObject good = good(Integer.parseInt(form.get("sku_id")));
                int quantity = Integer.parseInt(form.get("quantity"));
                if (good == null || quantity < 1) {
                    fail(exchange, 2, "No such good");
                    return;
                }
                long price = (long) good.getInt("price") * quantity;
                if (price > account.coins) {
                    fail(exchange, 3, "Not enough coins");
                    return;
                }
                account.coins -= price;
                JSONObject order = new JSONObject().put("id", account.orders.size() + 1)
                        .put("order_no", String.format("X8%08d", account.orders.size() + 1)).put("quantity", quantity)
                        .put("sku", good).put("total_price", price).put("trade_time", System.currentTimeMillis() / 1000)
                        .put("code_name", "Code").put("code_value", Long.toHexString(Double.doubleToLongBits(Math.random())).toUpperCase());
                for (String key : new String[]{"consignee_name", "phone_number", "qq_number", "shipping_address"}) {
                    order.put(key, form.getOrDefault(key, ""));
                }
                account.orders.add(0, order);
                ok(exchange, order);
                break;
            case "orders":
                int page = Math.max(1, Integer.parseInt(form(query == null ? "" : query).getOrDefault("page", "1")));
                JSONArray pageList = new JSONArray();
                for (int i = (page - 1) * PAGE_SIZE; i < Math.min(account.orders.size(), page * PAGE_SIZE); i++) {
                    pageList.put(account.orders.get(i));
                }
                ok(exchange, new JSONObject().put("page", page).put("has_more", account.orders.size() > page * PAGE_SIZE).put("list", pageList));
                break;
            default:
                fail(exchange, 404, "no such endpoint");
        }
    }

    private JSONObject missionCenter(LocalDate today, Account account) throws Exception {
        JSONArray records = new JSONArray();
        LocalDate monday = today.minusDays(today.getDayOfWeek().getValue() - 1);
        for (int i = 0; i < 7; i++) {
            records.put(new JSONObject().put("is_current_day", monday.plusDays(i).equals(today))
                    .put("title", "Day " + (i + 1)).put("award_num", String.valueOf(SIGN_IN_AWARDS[i])));
        }
        JSONArray missions = new JSONArray();
        for (String[] m : MISSIONS) {
            boolean done = today.equals(account.missionsDone.get(m[0]));
            missions.put(new JSONObject().put("title", m[1]).put("desc", done ? "Done today" : "Not done today").put("award_num", m[2])
                    .put("button", new JSONObject().put("text", done ? "Done" : "Go").put("url", m[3]).put("enable", !done)));
        }
        return new JSONObject()
                .put("gold_stat", new JSONObject().put("coin", account.coins).put("today_coin", account.todayCoins))
                .put("sign_in", new JSONObject().put("records", records)
                        .put("total_day", String.valueOf(today.equals(account.lastSignIn) || today.minusDays(1).equals(account.lastSignIn) ? account.signedDays : 0)))
                .put("mission_groups", new JSONArray().put(new JSONObject().put("title", "Daily missions").put("missions", missions)));
    }

    private static void earn(Account account, int award) {
        account.coins += award;
        account.todayCoins += award;
    }

    private JSONObject good(int id) throws Exception {
        for (JSONObject g : goods) {
            if (g.getInt("id") == id) {
                return new JSONObject(g.toString()).put("total_likes", likes.getOrDefault(id, 0));
            }
        }
        return null;
    }

    private static Map<String, String> form(String text) throws Exception {
        Map<String, String> map = new HashMap<>();
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                map.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        return map;
    }

    private static void ok(HttpExchange exchange, Object data) throws Exception {
        reply(exchange, new JSONObject().put("code", 0).put("message", "").put("data", data == null ? JSONObject.NULL : data));
    }

    private static void fail(HttpExchange exchange, int code, String message) throws Exception {
        reply(exchange, new JSONObject().put("code", code).put("message", message));
    }

    private static void reply(HttpExchange exchange, JSONObject json) throws Exception {
        byte[] bytes = json.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
