/*
 * Wraps each OkHttp call so that an SSL failure is retried once against the IP address the host
 * resolves to. The retry sends the original Host header and checks the certificate against the
 * original host name. execute and enqueue both share one retried flag per call, and the other Call
 * methods forward to the first call.
 */
package com.elnenex.sandbox.business.network;

import androidx.annotation.NonNull;

import java.io.IOException;
import java.net.InetAddress;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import okio.Timeout;

public class RetryCallFactory implements Call.Factory {
	private final OkHttpClient okHttpClient;

	public RetryCallFactory(OkHttpClient okHttpClient) {
		this.okHttpClient = okHttpClient;
	}

	@NonNull
	@Override
	public Call newCall(@NonNull Request request) {
		return new RetryCall(okHttpClient.newCall(request), request);
	}

	// On the first SSL failure the request is retried once against the host's resolved IP address.
	private final class RetryCall implements Call {
		private final Call delegate;
		private final Request originalRequest;
		/**
		 * Volatile because enqueue sets it on an OkHttp callback thread; it limits each RetryCall
		 * to one IP retry.
		 */
		private volatile boolean retried;

		RetryCall(Call delegate, Request originalRequest) {
			this.delegate = delegate;
			this.originalRequest = originalRequest;
		}

		private Request resolveHostRequest(Request request) throws IOException {
			HttpUrl originalUrl = request.url();
			String originalHost = originalUrl.host();
			// Uses the first address the system resolver returns; a failed lookup throws an
			// IOException.
			String hostAddress = InetAddress.getByName(originalHost).getHostAddress();
			HttpUrl newUrl = originalUrl.newBuilder()
					.host(hostAddress)
					.build();
			return request.newBuilder()
					.url(newUrl)
					.header("Host", originalHost)
					.build();
		}

		private Call createIpRetryCall() throws IOException {
			// the certificate is still checked against the original host name
			String originalHost = originalRequest.url().host();
			// newBuilder shares the connection pool, dispatcher and interceptors, including the
			// header interceptor, with the original client.
			return okHttpClient.newBuilder()
					.hostnameVerifier((hostname, session) ->
							HttpsURLConnection.getDefaultHostnameVerifier().verify(originalHost, session))
					.build()
					.newCall(resolveHostRequest(originalRequest));
		}

		@Override
		public Response execute() throws IOException {
			try {
				return delegate.execute();
			} catch (SSLException e) {
				// Only SSLException triggers the retry; other IOExceptions reach the caller
				// unchanged.
				if (retried) {
					throw e;
				}
				retried = true;
				return createIpRetryCall().execute();
			}
		}

		@Override
		public void enqueue(@NonNull Callback responseCallback) {
			delegate.enqueue(new Callback() {
				@Override
				public void onFailure(@NonNull Call call, @NonNull IOException e) {
					if (!(e instanceof SSLException) || retried) {
						responseCallback.onFailure(call, e);
						return;
					}

					retried = true;
					try {
						// On retry the callback receives the IP call as its call argument; if
						// building it fails, for example when DNS lookup throws, the original SSL
						// error is reported.
						createIpRetryCall().enqueue(responseCallback);
					} catch (Throwable retryException) {
						responseCallback.onFailure(call, e);
					}
				}

				@Override
				public void onResponse(@NonNull Call call, @NonNull Response response) throws IOException {
					responseCallback.onResponse(call, response);
				}
			});
		}

		@Override
		public void cancel() {
			// Refers to the first call only; a retry call already started is not reached by cancel
			// or the state getters below.
			delegate.cancel();
		}

		@Override
		public boolean isExecuted() {
			return delegate.isExecuted();
		}

		@Override
		public boolean isCanceled() {
			return delegate.isCanceled();
		}

		@NonNull
		@Override
		public Request request() {
			return delegate.request();
		}

		@NonNull
		@Override
		public Timeout timeout() {
			return delegate.timeout();
		}

		@NonNull
		@Override
		public Call clone() {
			// The clone starts with retried false, so it gets its own single retry.
			return new RetryCall(delegate.clone(), originalRequest);
		}
	}
}
