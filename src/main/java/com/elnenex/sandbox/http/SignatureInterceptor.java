/*
 * OkHttp interceptor that adds the shared ApiClient headers to each request and turns POST bodies
 * into a signed envelope. For a POST it reads the original body, wraps it with the PublicParams
 * head object and a timestamp in seconds, Base64-encodes the JSON and signs that encoded text. The
 * encoded string becomes the new body, with its signature in X8-Signature. Requests of other
 * methods pass on with only the headers added.
 */
package com.elnenex.sandbox.http;

import android.app.Application;
import android.text.TextUtils;
import android.util.Base64;

import com.blankj.utilcode.util.Utils;

import java.io.IOException;
import java.nio.charset.Charset;

import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import okio.Buffer;

import org.json.JSONObject;

public class SignatureInterceptor implements Interceptor {
    @Override
    public Response intercept(Chain chain) throws IOException {
        Request req = chain.request();
        Request.Builder newBuilder = req.newBuilder();
        for (String key : ApiClient.headers.keySet()) {
            if (!key.startsWith("local_")) {
                newBuilder.addHeader(key, ApiClient.headers.get(key));
            }
        }
        RequestBody body = req.body();
        // POST bodies are wrapped with the public params, Base64-encoded and signed
        if (req.method().equals("POST") && body != null) {
            Buffer buffer = new Buffer();
            // Copies the body into a buffer so it can be read as text; the request gets a new body
            // below.
            body.writeTo(buffer);
            String bodyText = buffer.readString(Charset.defaultCharset());
            // An empty body becomes "{}". A body that is not a JSON object makes the envelope step
            // below fail, and the call with it.
            if (TextUtils.isEmpty(bodyText)) bodyText = "{}";
            Application application = Utils.getApp();
            DeviceInfo deviceInfo = PublicParams.getDeviceInfo(application);
            // Seconds since the epoch, e.g. 1700000000123 ms becomes 1700000000.
            long currentTime = System.currentTimeMillis()/1000;
            String encodeBase64String = "";
            try {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("head", PublicParams.getPublicParams(application, deviceInfo));
                jsonObject.put("time", currentTime);
                jsonObject.put("body", new JSONObject(bodyText));
                // Base64.DEFAULT inserts line breaks, and the signature below covers this exact
                // text, line breaks included.
                encodeBase64String = new String(Base64.encode(jsonObject.toString().getBytes(), Base64.DEFAULT));
            } catch (Throwable e) {
                // Rethrown as IOException so OkHttp reports it to the caller as a failed call.
                throw new IOException(e);
            }
            newBuilder.addHeader("X8-Signature", PublicParams.sign(encodeBase64String));
            newBuilder.addHeader("X8-API", "2");
            // Replaces the original body and its content type with the encoded envelope.
            newBuilder.post(RequestBody.create(encodeBase64String, MediaType.parse("application/x-www-form-urlencoded; charset=UTF-8")));
        }
        return chain.proceed(newBuilder.build());
    }
}
