/*
 * Wraps each OkHttp call so that an SSLException on the first attempt leads to one retry against
 * the host's resolved IP address, for both execute and enqueue. The retry uses a copy of the
 * client that verifies the certificate against the original hostname and sends that name in the
 * Host header, so only the connection target changes. ApiClient installs it as Retrofit's call
 * factory; the other Call methods forward to the first call.
 */
package com.elnenex.sandbox.http;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Timeout;

/**
 * Retries a call once against the host's resolved IP address when it fails with an SSL error.
 */
public class SslFallbackCallFactory implements Call.Factory {
    private final OkHttpClient okHttpClient;

    public SslFallbackCallFactory(OkHttpClient okHttpClient) {
        this.okHttpClient = okHttpClient;
    }

    @NonNull
    @Override
    public Call newCall(@NonNull Request request) {
        return new FallbackCall(okHttpClient.newCall(request), request);
    }

    private final class FallbackCall implements Call {
        private final Call delegateCall;
        private final Request originalRequest;
        /**
         * Set before the retry starts, so a second SSL failure reaches the caller instead of
         * retrying again; volatile because enqueue callbacks run on OkHttp dispatcher threads.
         */
        private volatile boolean retriedWithIp;

        FallbackCall(Call delegateCall, Request originalRequest) {
            this.delegateCall = delegateCall;
            this.originalRequest = originalRequest;
        }

        private Request resolveRequestToIp(Request request) throws IOException {
            HttpUrl url = request.url();
            String host = url.host();
            // Blocking DNS lookup that takes the first address; an unknown host throws
            // UnknownHostException, an IOException.
            String ip = InetAddress.getByName(host).getHostAddress();
            // Only the host changes to the IP literal; scheme, port, path and query stay.
            HttpUrl fallbackUrl = url.newBuilder().host(ip).build();
            return request.newBuilder()
                    .url(fallbackUrl)
                    .header("Host", host)
                    .build();
        }

        private Call createIpFallbackCall() throws IOException {
            final String originalHost = originalRequest.url().host();
            OkHttpClient fallbackClient = okHttpClient.newBuilder()
                    .hostnameVerifier((hostname, session) -> okHttpClient.hostnameVerifier().verify(originalHost, session))
                    .build();
            Request fallbackRequest = resolveRequestToIp(originalRequest);
            return fallbackClient.newCall(fallbackRequest);
        }

        @Override
        public void cancel() {
            delegateCall.cancel();
        }

        @Override
        public void enqueue(@NonNull Callback responseCallback) {
            delegateCall.enqueue(new Callback() {
                @Override
                public void onFailure(@NonNull Call call, @NonNull IOException e) {
                    // Only an SSLException on the first attempt triggers the fallback; any other
                    // IOException goes straight to the caller.
                    if (e instanceof SSLException && !retriedWithIp) {
                        retriedWithIp = true;
                        try {
                            // The fallback reports straight to the caller's callback, so its own
                            // failure is not retried.
                            createIpFallbackCall().enqueue(responseCallback);
                            return;
                        } catch (Throwable ignored) {
                            // fall through and report the original failure
                        }
                    }
                    responseCallback.onFailure(call, e);
                }

                @Override
                public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
                    responseCallback.onResponse(call, response);
                }
            });
        }

        @NonNull
        @Override
        public Response execute() throws IOException {
            try {
                return delegateCall.execute();
            } catch (SSLException e) {
                if (!retriedWithIp) {
                    retriedWithIp = true;
                    // A failed DNS lookup or a failing fallback call throws its own exception
                    // here, not the original SSLException.
                    return createIpFallbackCall().execute();
                }
                throw e;
            }
        }

        @Override
        public boolean isCanceled() {
            return delegateCall.isCanceled();
        }

        @Override
        public boolean isExecuted() {
            return delegateCall.isExecuted();
        }

        @NonNull
        @Override
        public Request request() {
            return delegateCall.request();
        }

        @NonNull
        @Override
        public Timeout timeout() {
            return delegateCall.timeout();
        }

        @NonNull
        @Override
        public Call clone() {
            // The clone gets a fresh delegate and its own unset retry flag.
            return new FallbackCall(delegateCall.clone(), originalRequest);
        }
    }
}
