package com.elnenex.sandbox.model;

import android.content.Context;

import com.elnenex.sandbox.http.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.http.Body;
import retrofit2.http.POST;
import retrofit2.http.Url;

/**
 * The client of the app's server. Each call blocks, so it runs off the main thread; each posts a
 * JSON body through ApiClient (which signs it) and reads the reply {"code", "msg", "data"}.
 */
public class ServerApi {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    interface Endpoint {
        @POST
        Call<ResponseBody> post(@Url String path, @Body RequestBody body);
    }

    public static class ClientInfo {
        public String uuid;
        public int versionCode;
        public String versionName;
        public String channel;
        public String fullFeature;
    }

    public static class PretiumResult {
        public int code;
        public String message;
        public String sn;
        public String sid;
        public long expireTime;
    }

    public static class PretiumItem {
        public String id;
        public String title;
        public String currency;
        public float price;
    }

    public ServerApi(Context context) {
    }

    public JSONObject encodeClientInfo(ClientInfo info) {
        JSONObject json = new JSONObject();
        try {
            json.put("uuid", info.uuid).put("versionCode", info.versionCode).put("versionName", info.versionName)
                    .put("channel", info.channel).put("fullFeature", info.fullFeature);
        } catch (Exception ignored) {
        }
        return json;
    }

    /** The cloud config as JSON text, or null when the server cannot be reached. */
    public String getCloudConfig(String deviceId) {
        JSONObject reply = post("config", "deviceId", deviceId);
        return reply == null || reply.optInt("code", -1) != 0 ? null : reply.optString("data", null);
    }

    public PretiumResult queryPretiumStatus(ClientInfo info, String accessToken, String sn, String sid) {
        return toPretiumResult(post("pretium/status", "client", encodeClientInfo(info), "accessToken", accessToken, "sn", sn, "sid", sid));
    }

    public PretiumResult buyPretium(ClientInfo info, String accessToken, String id, String sidOld) {
        return toPretiumResult(post("pretium/buy", "client", encodeClientInfo(info), "accessToken", accessToken, "id", id, "sidOld", sidOld));
    }

    /** Null when the server cannot be reached. */
    public List<PretiumItem> getPretiumList(ClientInfo info) {
        JSONObject reply = post("pretium/list", "client", encodeClientInfo(info));
        if (reply == null) {
            return null;
        }
        List<PretiumItem> items = new ArrayList<>();
        JSONArray data = reply.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject offer = data.optJSONObject(i);
            PretiumItem item = new PretiumItem();
            if (offer != null) {
                item.id = offer.optString("id");
                item.title = offer.optString("title");
                item.currency = offer.optString("currency");
                item.price = (float) offer.optDouble("price");
            }
            items.add(item);
        }
        return items;
    }

    /**
     * The update check's data as JSON text (without fields when nothing newer is out), or null when
     * the server cannot be reached.
     */
    public String checkUpdate(String path) {
        JSONObject reply = post(path);
        return reply == null || reply.optInt("code", -1) != 0 ? null : reply.optString("data", "{}");
    }

    public static class PayOrderResult {
        public int code;
        public String msg;
        public String payType;
        public String orderId;
        public long createTime;
        public String title;
        public String currency;
        public float price;
        public String payData;
    }

    /** Null when the server cannot be reached. */
    public PayOrderResult placePayOrder(ClientInfo info, String accessToken, String payType, String productId) {
        JSONObject reply = post("pay/order", "client", encodeClientInfo(info), "accessToken", accessToken,
                "payType", payType, "productId", productId);
        if (reply == null) {
            return null;
        }
        PayOrderResult result = new PayOrderResult();
        result.code = reply.optInt("code", -1);
        result.msg = reply.optString("msg");
        JSONObject data = reply.optJSONObject("data");
        if (data != null) {
            result.payType = data.optString("payType");
            result.orderId = data.optString("orderId");
            result.createTime = data.optLong("createTime");
            result.title = data.optString("title");
            result.currency = data.optString("currency");
            result.price = (float) data.optDouble("price");
            result.payData = data.optString("payData");
        }
        return result;
    }

    /** The order's state as the server's JSON text, or null when the server cannot be reached. */
    public String queryPayResult(int version, ClientInfo info, String accessToken, String payType, String orderId, String payId) {
        JSONObject reply = post("pay/query", "version", version, "client", encodeClientInfo(info), "accessToken", accessToken,
                "payType", payType, "orderId", orderId, "payId", payId);
        return reply == null ? null : reply.toString();
    }

    private static PretiumResult toPretiumResult(JSONObject reply) {
        if (reply == null) {
            return null;
        }
        PretiumResult result = new PretiumResult();
        result.code = reply.optInt("code", -1);
        result.message = reply.optString("msg");
        JSONObject data = reply.optJSONObject("data");
        if (data != null) {
            result.sn = data.optString("sn", null);
            result.sid = data.optString("sid", null);
            result.expireTime = data.optLong("expireTime");
        }
        return result;
    }

    /** Posts the key-value pairs as a JSON object; the reply, or null on any failure. */
    private static JSONObject post(String path, Object... keyValues) {
        try {
            JSONObject body = new JSONObject();
            for (int i = 0; i < keyValues.length; i += 2) {
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
            Response<ResponseBody> response = ApiClient.createService(Endpoint.class)
                    .post(path, RequestBody.create(body.toString(), JSON)).execute();
            return response.isSuccessful() && response.body() != null ? new JSONObject(response.body().string()) : null;
        } catch (Throwable e) {
            e.printStackTrace();
            return null;
        }
    }
}
