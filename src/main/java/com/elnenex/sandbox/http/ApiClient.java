/*
 * Hands out Retrofit service proxies built from one lazily created Retrofit instance and caches
 * each proxy by its interface class. The first createService call triggers buildRetrofit, which
 * adds SignatureInterceptor to the OkHttp client, picks the base URL and wraps the client in
 * SslFallbackCallFactory. The headers map is shared with SignatureInterceptor, which copies its
 * entries onto requests.
 */
package com.elnenex.sandbox.http;

import android.net.Uri;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import com.elnenex.sandbox.model.CloudConfig;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;
import retrofit2.converter.gson.GsonConverterFactory;

public class ApiClient {
    private static volatile Retrofit retrofit;
    private static final ConcurrentHashMap<Class, Object> serviceCache = new ConcurrentHashMap<>();
    /**
     * Package-visible so SignatureInterceptor can read it; keys starting with "local_" are not
     * sent.
     */
    static Map<String, String> headers = new HashMap<>();

    public static <T> T createService(final Class<T> clz) {
        if (serviceCache.containsKey(clz)) {
            return (T) serviceCache.get(clz);
        } else {
            T t = buildRetrofit().create(clz);
            serviceCache.put(clz, t);
            return t;
        }
    }

    private static Retrofit buildRetrofit() {
        // Double-checked locking: the volatile field makes a fully built instance visible to the
        // unlocked check, and the second check stops two threads from both building one.
        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS).retryOnConnectionFailure(true);
                    builder.addInterceptor(new SignatureInterceptor());
                    String prodBackendUrl = "https://api.appservice.example/api/";
                    String defaultHost = Uri.parse(prodBackendUrl).getAuthority();
                    // the backend host can be overridden by cloud config, keyed by the host with dots replaced
                    String host = CloudConfig.getInstance().getStringWithDefault(defaultHost.replace(".", "_"), defaultHost);
                    String finalUrl = defaultHost.equalsIgnoreCase(host) ? prodBackendUrl : Uri.parse(prodBackendUrl).buildUpon().encodedAuthority(host).build().toString();
                    retrofit = new Retrofit.Builder().baseUrl(finalUrl).addConverterFactory(GsonConverterFactory.create())
                            .addCallAdapterFactory(RxJava2CallAdapterFactory.create())
                            .callFactory(new SslFallbackCallFactory(builder.build()))
                            .build();
                }
            }
        }
        return retrofit;
    }
}
