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
            items.add(new PretiumItem());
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
        response.message = reply.optString("msg");
        response.data = reply.optJSONObject("data");
        return response;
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
