/*
 * Every call goes through one private post helper. It builds a JSON body from alternating key and
 * value arguments and turns any failure into null. The blocking methods shape the reply into small
 * result classes. The catalog methods run post on one shared worker thread and hand the outcome to
 * a callback on the main thread. The calls differ in what null means: some return null only when
 * the server is unreachable, others also on a non-zero code.
 */
package com.elnenex.sandbox.model;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.elnenex.sandbox.http.ApiClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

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
    /**
     * The UTF-8 JSON content type used for every request body.
     */
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    interface Endpoint {
        @POST
        Call<ResponseBody> post(@Url String path, @Body RequestBody body);
    }

    /**
     * encodeClientInfo sends these five fields as the nested client object.
     */
    public static class ClientInfo {
        public String uuid;
        public int versionCode;
        public String versionName;
        public String channel;
        public String fullFeature;
    }

    /**
     * Filled by toPretiumResult. sn and sid stay null when the reply lacks them.
     */
    public static class PretiumResult {
        public int code;
        public String message;
        public String sn;
        public String sid;
        public long expireTime;
    }

    /**
     * An entry that is not a JSON object leaves every field at null or 0.
     */
    public static class PretiumItem {
        public String id;
        public String title;
        public String currency;
        public float price;
    }

    /**
     * The context is not kept; every call goes through the static post.
     */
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
        // Needs code 0 as well as a reply. Data that is an object comes back as its JSON text, and
        // missing data gives null.
        return reply == null || reply.optInt("code", -1) != 0 ? null : reply.optString("data", null);
    }

    public PretiumResult queryPretiumStatus(ClientInfo info, String accessToken, String sn, String sid) {
        // Returns null only when the server is unreachable. A non-zero code is not checked, so
        // callers must read result.code; buyPretium behaves the same way.
        return toPretiumResult(post("pretium/status", "client", encodeClientInfo(info), "accessToken", accessToken, "sn", sn, "sid", sid));
    }

    public PretiumResult buyPretium(ClientInfo info, String accessToken, String id, String sidOld) {
        return toPretiumResult(post("pretium/buy", "client", encodeClientInfo(info), "accessToken", accessToken, "id", id, "sidOld", sidOld));
    }

    /** Null when the server cannot be reached. */
    public List<PretiumItem> getPretiumList(ClientInfo info) {
        JSONObject reply = post("pretium/list", "client", encodeClientInfo(info));
        // A non-zero code is not rejected here: a reply without a data array gives an empty list,
        // not null.
        if (reply == null) {
            return null;
        }
        List<PretiumItem> items = new ArrayList<>();
        JSONArray data = reply.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject offer = data.optJSONObject(i);
            // An item is added even for an entry that is not an object, so the list is always as
            // long as the array.
            PretiumItem item = new PretiumItem();
            if (offer != null) {
                item.id = offer.optString("id");
                item.title = offer.optString("title");
                item.currency = offer.optString("currency");
                // A missing price becomes NaN, because that is optDouble's default.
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
        // The body is an empty JSON object; only the path tells the server what to check.
        JSONObject reply = post(path);
        // Needs code 0. Missing data gives "{}" so that the caller can tell an empty answer apart
        // from null, which means the call failed.
        return reply == null || reply.optInt("code", -1) != 0 ? null : reply.optString("data", "{}");
    }

    // The catalog: calls that answer on the main thread through a callback.
    private static final ExecutorService CATALOG_WORKER = Executors.newSingleThreadExecutor();

    public interface ReplyCallback {
        /** code -1 when the server cannot be reached; data is the reply's "data". */
        void onReply(int code, Object data);
    }

    public interface HotListCallback {
        void onHotAcc(int code, List<HotAccItem> items);
    }

    public interface SearchKeywordsListener {
        void onSearchKeywords(int code, List<SearchKeywordItem> keywords);
    }

    public interface BannerListener {
        void onBanner(int code, List<BannerItem> banners);
    }

    /**
     * Filled by fromJson: appId and speed must arrive as JSON numbers and clickable as a JSON
     * boolean, or parsing fails.
     */
    public static class HotAccItem {
        public String title, tag, name, time;
        public int appId;
        public boolean clickable;
        public double speed;
    }

    public static class SearchKeywordItem {
        public String keyword;
        public int hintType;
    }

    /**
     * imageUrl and uri are read from keys with the same names.
     */
    public static class BannerItem {
        public String imageUrl;
        public String uri;
    }

    public void fetchHotAcc(String deviceId, HotListCallback callback) {
        // The lambda turns the generic reply into a typed list. When data is not an array, the
        // callback gets the code with null items.
        callAsync("catalog/hotacc", (code, data) -> callback.onHotAcc(code, toList(data, HotAccItem.class)), "deviceId", deviceId);
    }

    public void requestSearchKeywords(String clientId, SearchKeywordsListener listener) {
        callAsync("catalog/keywords", (code, data) -> listener.onSearchKeywords(code, toList(data, SearchKeywordItem.class)), "clientId", clientId);
    }

    public void requestBanner(String deviceId, BannerListener listener) {
        callAsync("catalog/banner", (code, data) -> listener.onBanner(code, toList(data, BannerItem.class)), "deviceId", deviceId);
    }

    /** Posts off the main thread and hands the reply to the callback on the main thread. */
    public void callAsync(String path, ReplyCallback callback, Object... keyValues) {
        // A new handler on the main looper each time, so the reply reaches the UI thread whichever
        // thread made the call.
        Handler main = new Handler(Looper.getMainLooper());
        // The single worker runs catalog calls one at a time, in the order they were made.
        CATALOG_WORKER.execute(() -> {
            JSONObject reply = post(path, keyValues);
            // An unreachable server gives code -1 and null data; a reply with no code also reads
            // as -1.
            main.post(() -> callback.onReply(reply == null ? -1 : reply.optInt("code", -1), reply == null ? null : reply.opt("data")));
        });
    }

    /** The objects of a JSON array, each made by fromJson; null when data is no array. */
    public static <T> List<T> toList(Object data, Class<T> type) {
        // Also covers null and JSONObject.NULL, and data that is an object instead of an array.
        if (!(data instanceof JSONArray)) {
            return null;
        }
        List<T> list = new ArrayList<>();
        for (int i = 0; i < ((JSONArray) data).length(); i++) {
            // An entry that is not an object reaches fromJson as null, which ends in
            // IllegalArgumentException as soon as a public field is read.
            list.add(fromJson(((JSONArray) data).optJSONObject(i), type));
        }
        return list;
    }

    /** An object whose public fields take the JSON values of their names (nested objects and string arrays too). */
    public static <T> T fromJson(JSONObject json, Class<T> type) {
        try {
            // The type needs a public no-argument constructor; the nested item classes here get
            // one by default.
            T object = type.getDeclaredConstructor().newInstance();
            // getFields lists only public fields, inherited ones included, so private fields are
            // never set.
            for (Field field : type.getFields()) {
                Object value = json.opt(field.getName());
                Class<?> kind = field.getType();
                // A missing key or JSON null leaves the field at its default value.
                if (value == null || value == JSONObject.NULL) {
                    continue;
                } else if (kind == String[].class) {
                    // The value must be a JSON array, or the cast throws and the whole object
                    // fails.
                    String[] strings = new String[((JSONArray) value).length()];
                    for (int i = 0; i < strings.length; i++) {
                        strings[i] = ((JSONArray) value).getString(i);
                    }
                    field.set(object, strings);
                } else if (value instanceof JSONObject) {
                    // Recurses with the field's declared type, so a nested class needs the same
                    // public constructor and public fields.
                    field.set(object, fromJson((JSONObject) value, kind));
                } else if (kind == int.class || kind == long.class || kind == double.class) {
                    // Converts any JSON number, so 3.7 into an int field gives 3. Float fields,
                    // such as price, match no branch and are skipped.
                    field.set(object, kind == int.class ? ((Number) value).intValue()
                            : kind == long.class ? (Object) ((Number) value).longValue() : (Object) ((Number) value).doubleValue());
                } else if (kind == String.class || kind == boolean.class) {
                    // Set as is, so the JSON type must match: a number going into a String field
                    // throws.
                    field.set(object, value);
                }
            }
            return object;
        } catch (Exception e) {
            // Wraps reflection and cast errors alike, so one bad field fails the whole object.
            throw new IllegalArgumentException(e);
        }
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
        // Blocks. When data is absent, a non-zero code still yields a result with only code and
        // msg filled.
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
            // A missing price gives NaN here as well.
            result.price = (float) data.optDouble("price");
            result.payData = data.optString("payData");
        }
        return result;
    }

    /** The order's state as the server's JSON text, or null when the server cannot be reached. */
    public String queryPayResult(int version, ClientInfo info, String accessToken, String payType, String orderId, String payId) {
        JSONObject reply = post("pay/query", "version", version, "client", encodeClientInfo(info), "accessToken", accessToken,
                "payType", payType, "orderId", orderId, "payId", payId);
        // Returns the whole reply, including code and msg, not just data.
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
            // Null, not an empty string, when the key is missing; a missing expireTime gives 0.
            result.sn = data.optString("sn", null);
            result.sid = data.optString("sid", null);
            result.expireTime = data.optLong("expireTime");
        }
        return result;
    }

    // ---- accounts: the sign-in service (codes: 200 ok, 401 unknown token, others per call) ----

    public static class ApiResponse {
        public int code;
        public String message;
        public JSONObject data;
    }

    public static class CaptchaResponse {
        public int code;
        public String message;
        public String token;
        public String imageUrl;
    }

    public static class InvitationInfo {
        public int code;
        public String msg;
        public String rule;
        public String shareDesc;
    }

    public ApiResponse login(String username, String password, String invitationCode) {
        // Blocks. Null means unreachable; every other outcome is carried in code.
        return toApiResponse(post("user/login", "username", username, "password", password, "invitationCode", invitationCode));
    }

    public ApiResponse loginThirdParty(String provider, java.util.Map<String, String> extra) {
        return toApiResponse(post("user/login/third", "provider", provider, "extra", new JSONObject(extra)));
    }

    public ApiResponse register(int type, String username, String password, String email, String captchaToken, String captchaContent) {
        return toApiResponse(post("user/register", "type", type, "username", username, "password", password, "email", email,
                "captchaToken", captchaToken, "captchaContent", captchaContent));
    }

    public ApiResponse getUserInfo(String accessToken) {
        return toApiResponse(post("user/info", "accessToken", accessToken));
    }

    public CaptchaResponse requestCaptcha(int type, int width, int height) {
        // Uses toApiResponse, then takes token and imageUrl out of data; both stay null when data
        // lacks them.
        ApiResponse reply = toApiResponse(post("user/captcha", "type", type, "width", width, "height", height));
        if (reply == null) {
            return null;
        }
        CaptchaResponse result = new CaptchaResponse();
        result.code = reply.code;
        result.message = reply.message;
        result.token = reply.data == null ? null : reply.data.optString("token", null);
        result.imageUrl = reply.data == null ? null : reply.data.optString("imageUrl", null);
        return result;
    }

    public InvitationInfo getInvitationInfo(String accessToken) {
        ApiResponse reply = toApiResponse(post("user/invitation", "accessToken", accessToken));
        if (reply == null) {
            return null;
        }
        InvitationInfo info = new InvitationInfo();
        info.code = reply.code;
        info.msg = reply.message;
        // Gives empty strings, not null, when data is absent, unlike the captcha fields.
        info.rule = reply.data == null ? "" : reply.data.optString("rule");
        info.shareDesc = reply.data == null ? "" : reply.data.optString("shareDesc");
        return info;
    }

    private static ApiResponse toApiResponse(JSONObject reply) {
        if (reply == null) {
            return null;
        }
        ApiResponse response = new ApiResponse();
        response.code = reply.optInt("code", -1);
        // The reply's key is msg, not message; a missing one gives an empty string.
        response.message = reply.optString("msg");
        response.data = reply.optJSONObject("data");
        return response;
    }

    /** Posts the key-value pairs as a JSON object; the reply, or null on any failure. */
    private static JSONObject post(String path, Object... keyValues) {
        try {
            JSONObject body = new JSONObject();
            // Reads the pairs two at a time. Keys must be Strings and the count even, or the cast
            // or index fails and post returns null.
            for (int i = 0; i < keyValues.length; i += 2) {
                // A value can be a JSONObject, such as the client info, which nests inside the
                // body.
                body.put((String) keyValues[i], keyValues[i + 1]);
            }
            Response<ResponseBody> response = ApiClient.createService(Endpoint.class)
                    .post(path, RequestBody.create(body.toString(), JSON)).execute();
            // An HTTP error status, an empty body, or a body that is not a JSON object all give
            // null.
            return response.isSuccessful() && response.body() != null ? new JSONObject(response.body().string()) : null;
        } catch (Throwable e) {
            // Catching Throwable turns every failure, errors as well as exceptions, into null
            // after printing its trace.
            e.printStackTrace();
            return null;
        }
    }
}
