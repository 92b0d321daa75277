/*
 * Builds the single Retrofit instance for the shop service and hands out cached API proxies
 * created from it. Retrofit is built lazily with double-checked locking on a volatile field; its
 * base host can be replaced by a cloud-config value read once at build time. Every request passes
 * through HeaderInterceptor, which copies the shared header map, and through RetryCallFactory.
 * setHeaders swaps that map's content under the same lock the interceptor uses for reading.
 */
package com.elnenex.sandbox.business.network;

import android.content.Intent;
import android.net.Uri;

import com.elnenex.sandbox.model.CloudConfig;

import com.elnenex.sandbox.business.host.AwardApi;
import com.elnenex.sandbox.business.host.BusinessApi;
import com.elnenex.sandbox.business.host.MissionApi;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import retrofit2.Retrofit;
import retrofit2.adapter.rxjava2.RxJava2CallAdapterFactory;

public class ApiClient {

	public static Intent intent;

	private static volatile Retrofit retrofit = null;
	/**
	 * Holds one proxy per API interface class, so repeated getters return the same object.
	 */
	private static final ConcurrentHashMap<Class, Object> serviceCache = new ConcurrentHashMap<>();

	/**
	 * A synchronized map still needs an explicit lock while iterating, which the interceptor and
	 * setHeaders take.
	 */
	private static Map<String, String> headers = Collections.synchronizedMap(new HashMap<>());

	@SuppressWarnings("unchecked")
	public static  <T> T getService(Class<T> clz) {
		if (serviceCache.containsKey(clz)) {
			return (T) serviceCache.get(clz);
		}
		T t = createRetrofit().create(clz);
		serviceCache.put(clz, t);
		return t;
	}

	public static BusinessApi getShopApi() {
		return getService(BusinessApi.class);
	}

	public static Map<String, String> getHeaders() {
		return headers;
	}


	public static AwardApi getAwardApi(){
        return getService(AwardApi.class);
    }
    public static MissionApi getMissionApi(){
        return getService(MissionApi.class);
    }


	/**
	 * Built once per process; cloud-config changes made after the first call do not change the
	 * base URL.
	 */
	private static Retrofit createRetrofit() {

        if (retrofit == null) {
            synchronized (ApiClient.class) {
                if (retrofit == null) {
                    OkHttpClient.Builder builder = new OkHttpClient.Builder()
                            .connectTimeout(15, TimeUnit.SECONDS)
                            .retryOnConnectionFailure(true)
                            .addInterceptor(new HeaderInterceptor());

					// Every call goes through RetryCallFactory, which wraps each OkHttp call with
					// a one-time SSL retry.
					// As http/ApiClient: the cloud config may override the host, keyed by the host
					// with dots replaced; the path stays.
					String baseUrl = "https://shop.service.example/api/v1/";
					String defaultHost = Uri.parse(baseUrl).getAuthority();
					String host = CloudConfig.getInstance().getStringWithDefault(defaultHost.replace(".", "_"), defaultHost);
					// When the configured host equals the default, ignoring case, the base URL is
					// used as written; otherwise only its authority is replaced.
					retrofit = new Retrofit.Builder()
							.baseUrl(defaultHost.equalsIgnoreCase(host) ? baseUrl : Uri.parse(baseUrl).buildUpon().encodedAuthority(host).build().toString())
							.addConverterFactory(retrofit2.converter.gson.GsonConverterFactory.create())
							.addCallAdapterFactory(RxJava2CallAdapterFactory.create())
							.callFactory(new RetryCallFactory(builder.build()))
							.build();
				}
			}
		}
		return retrofit;
	}

	// Header 拦截器
	private static class HeaderInterceptor implements Interceptor {
		@Override
		public Response intercept(Chain chain) throws IOException {
			// Copies every stored header except keys starting with "local_", which stay on the
			// client; addHeader appends, so a header the request already carries gains a second
			// value.
			Request original = chain.request();
			Request.Builder builder = original.newBuilder();
			synchronized (headers) {
				for (String key : headers.keySet()) {
					if (!key.startsWith("local_")) {
						builder.addHeader(key, headers.get(key));
					}
				}
			}

			Request newRequest = builder.build();
			return chain.proceed(newRequest);
		}
	}

	/**
	 * Clear and refill run under one lock, so a request never sees a half-replaced map; newHeaders
	 * must not be null.
	 */
	public static void setHeaders(Map<String, String> newHeaders) {
		synchronized (headers) {
			headers.clear();
			headers.putAll(newHeaders);
		}
	}
}
