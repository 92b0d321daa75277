// Stand-in for the billing side of the app's server (VIP offers, pay orders, VIP keys): no payment
// service is reached, so every order stays unpaid unless a test calls markPaid; only a paid order's
// sn buys a VIP key.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public final class BillingServer {
    /** The offers by product id: {"title", "titleEn", "currency", "price", "days"}; tests put theirs here. */
    public final Map<String, JSONObject> products = new ConcurrentHashMap<>();
    private final Map<String, JSONObject> orders = new ConcurrentHashMap<>();
    private final AtomicInteger nextOrder = new AtomicInteger(1);

    /** The test's own call: the payment of this order arrived. */
    public void markPaid(String orderId) throws Exception {
        JSONObject order = orders.get(orderId);
        order.put("status", 1).put("tradeId", "trade-" + orderId).put("sn", "sn-" + orderId)
                .put("sid", "sid-" + orderId).put("paidTime", System.currentTimeMillis() / 1000);
    }

    JSONObject answer(String path, JSONObject body) throws Exception {
        switch (path) {
            case "pretium/list":
                JSONArray offers = new JSONArray();
                for (Map.Entry<String, JSONObject> product : products.entrySet()) {
                    offers.put(new JSONObject(product.getValue().toString()).put("id", product.getKey()));
                }
                return new JSONObject().put("code", 0).put("data", offers);
            case "pay/order": {
                JSONObject product = products.get(body.optString("productId"));
                if (product == null) {
                    return new JSONObject().put("code", 404).put("msg", "no such product");
                }
                String orderId = "order-" + nextOrder.getAndIncrement();
                String payType = body.getString("payType");
                JSONObject order = new JSONObject(product.toString()).put("orderId", orderId).put("payType", payType)
                        .put("createTime", System.currentTimeMillis() / 1000).put("status", 0).put("tradeId", "");
                orders.put(orderId, order);
                String payData = "wechat".equals(payType) ? new JSONObject().put("appid", "stand-in").put("partnerid", "stand-in")
                        .put("prepayid", orderId).put("package", "Sign=WXPay").put("noncestr", orderId)
                        .put("timestamp", order.getString("createTime")).put("sign", "stand-in").toString()
                        // PayPal's: the buyer's approval page of the checkout, whose token names the order
                        : "paypal".equals(payType) ? "https://www.paypal.com/checkoutnow?token=" + orderId.toUpperCase()
                        : "order_id=" + orderId;
                return new JSONObject().put("code", 1).put("data", new JSONObject().put("payType", payType)
                        .put("orderId", orderId).put("createTime", order.getLong("createTime"))
                        .put("title", product.getString("title")).put("currency", product.getString("currency"))
                        .put("price", product.getDouble("price")).put("payData", payData));
            }
            case "pay/query": {
                JSONObject order = orders.get(body.optString("orderId"));
                if (order == null) {
                    return new JSONObject().put("code", 404).put("msg", "no such order");
                }
                return new JSONObject().put("code", 1).put("msg", "").put("invoiceId", order.getString("orderId"))
                        .put("showDate", order.getLong("createTime")).put("title", order.getString("title"))
                        .put("titleEn", order.getString("titleEn")).put("currencySymbol", order.getString("currency"))
                        .put("price", order.getDouble("price")).put("status", order.getInt("status"))
                        .put("tradeId", order.getString("tradeId")).put("sn", order.optString("sn"));
            }
            default: {
                // pretium/buy names a paid order's sn; pretium/status its sn and sid
                for (JSONObject order : orders.values()) {
                    String sn = order.optString("sn", null);
                    if (sn != null && sn.equals(body.optString(path.equals("pretium/buy") ? "id" : "sn"))
                            && (path.equals("pretium/buy") || order.getString("sid").equals(body.optString("sid")))) {
                        long expire = order.getLong("paidTime") + order.getLong("days") * 86400;
                        return new JSONObject().put("code", 1).put("data", new JSONObject().put("sn", sn)
                                .put("sid", order.getString("sid")).put("expireTime", expire));
                    }
                }
                return path.equals("pretium/buy") ? new JSONObject().put("code", 402).put("msg", "unpaid")
                        : new JSONObject().put("code", 101).put("msg", "no pretium");
            }
        }
    }
}
