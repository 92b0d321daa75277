/*
 * Wraps a Volley BasicNetwork: when a request fails with an SSLException cause, the failure is
 * reported to analytics and the request is retried once against the host's resolved IP address,
 * with the original name in the Host header. During that retry a thread-local holds the original
 * host, so HTTPS connections to IP literals verify the certificate against it. Errors without an
 * SSL cause, and any failure in the fallback, surface as the original VolleyError.
 */
package com.elnenex.sandbox.model;

import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.Network;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.HurlStack;
import com.elnenex.sandbox.analytics.AnalyticsManager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLException;

public class SslFallbackNetwork implements Network {

	private final Network delegate;

	/**
	 * Thread-local because several threads may run performRequest at once, while the retry's
	 * connection is created on the thread that sets it.
	 */
	private static final ThreadLocal<String> originalHost = new ThreadLocal<>();

	public SslFallbackNetwork() {
		delegate = new BasicNetwork(new HurlStack() {
			@Override
			protected HttpURLConnection createConnection(URL url) throws IOException {
				HttpURLConnection c = super.createConnection(url);
				// Host-name connections, and IP-literal ones made outside a retry, keep the
				// default verifier.
				if (c instanceof HttpsURLConnection && isIpLiteral(url.getHost())) {
					// An IP-literal URL can't match the certificate's host name, so check the certificate against the original host name.
					final String expectedHost = originalHost.get();
					if (expectedHost != null) {
						final HostnameVerifier defaultVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
						((HttpsURLConnection) c).setHostnameVerifier((hostname, session) -> defaultVerifier.verify(expectedHost, session));
					}
				}
				return c;
			}
		});
	}

	private static boolean isIpLiteral(String host) {
		try {
			return Objects.equals(InetAddress.getByName(host).getHostAddress(), host);
		} catch (Throwable ignored) {
		}

		return false;
	}

	// Notice: if the certificate is bad (like expired), ip literal will fail too.
	private Request<?> buildIpRequest(Request<?> request) throws IOException {
		String originalUrl = request.getUrl();
		String host = new URL(originalUrl).getHost();
		String ip = InetAddress.getByName(host).getHostAddress();
		String ipUrl = originalUrl.replaceFirst(Pattern.quote(host), Matcher.quoteReplacement(ip));
		// The copy carries only method, URL, body, its content type and headers; parse and delivery are stubs
		// because only the raw NetworkResponse is returned.
		return new Request<Object>(request.getMethod(), ipUrl, request.getErrorListener()) {
			final String url = ipUrl;
			@Override
			public String getUrl() {
				return url;
			}

			@Override
			public byte[] getBody() throws AuthFailureError {
				return request.getBody();
			}

			@Override
			public String getBodyContentType() {
				return request.getBodyContentType();
			}

			@Override
			public Map<String, String> getHeaders() throws AuthFailureError {
				// Copies the headers so the original request's map stays unchanged.
				Map<String,String> headers = new HashMap<>(request.getHeaders());
				headers.put("Host", host);
				return headers;
			}

			@Override
			protected Response<Object> parseNetworkResponse(NetworkResponse response) {
				return Response.success(null, null);
			}

			@Override
			protected void deliverResponse(Object response) {
			}
		};
	}

	@Override
	public NetworkResponse performRequest(Request<?> request) throws VolleyError {
		try {
			return delegate.performRequest(request);
		} catch (VolleyError exception) {
			Throwable cause = exception.getCause();
			if (!(cause instanceof SSLException)) {
				throw exception;
			}

			try {
				String st = Log.getStackTraceString(cause);
				if (st == null) {
					st = "empty";
				}
				if (st.length() > 192) {
					st = st.substring(0, 192);
				}

				Map<String, String> params = new HashMap<>();
				params.put("msg", cause.getMessage());
				params.put("url", request.getUrl());
				params.put("stacktrace", st);
				AnalyticsManager.getInstance().track("ssl_error", params);
				Request<?> ipRequest = buildIpRequest(request);
				NetworkResponse resp;
				originalHost.set(new URL(request.getUrl()).getHost());
				try {
					resp = delegate.performRequest(ipRequest);
				} finally {
					// Removed in finally so later requests on this thread don't verify against a
					// stale host.
					originalHost.remove();
				}
				// Tracked only when the retry returns without throwing.
				AnalyticsManager.getInstance().track("ssl_error_recovered", params);
				return resp;
			} catch (Throwable ignored) {
			}

			// Also reached when DNS, analytics or the retry throws, so the caller never sees the
			// fallback's own error.
			throw exception;
		}
	}
}
