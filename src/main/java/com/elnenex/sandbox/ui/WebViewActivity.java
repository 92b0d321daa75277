/*
 * Shows the page named by the intent's "url" extra in a plain WebView. When that URL's host is on
 * a fixed domain list, the first load carries extra headers: encoded client info and, if the
 * intent holds a "userinfo" extra, a Bearer token. Pages can call the "JSB" bridge to close the
 * activity or ask for header values. The Bearer and Basic answers depend on mPageUrl, which the
 * WebViewClient updates on every navigation. Page titles go to the action bar, and Back walks the
 * WebView history before leaving.
 */
package com.elnenex.sandbox.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.util.MiscHelper;

import java.util.HashMap;
import java.util.Map;

public class WebViewActivity extends AppCompatActivity {
    private WebView mWebView;
    private Toolbar mToolbar;
    /**
     * Written on the UI thread by the WebViewClient and read by bridge methods, which WebView
     * calls on a background thread; hence volatile.
     */
    private volatile String mPageUrl;

    /**
     * A host counts when it equals a listed domain or ends with a dot followed by it. For example,
     * "a.host-two.example" matches but "xhost-two.example" does not. A URL with no host makes
     * host.equals throw inside the loop, and the catch turns that into false.
     */
    private boolean isUrlInWhiteList(String url) {
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        try {
            Uri uri = Uri.parse(url);
            String host = uri.getHost();
            String[] WHITE_DOMAINS = {"host-one.example", "host-two.example", "host-three.example", "host-four.example", "host-five.example", "host-six.example", "host-seven.example"};
            for (int i = 0; i < WHITE_DOMAINS.length; ++i) {
                // match the domain itself or a subdomain of it
                if (host.equals(WHITE_DOMAINS[i]) || host.endsWith("." + WHITE_DOMAINS[i])) {
                    return true;
                }
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return false;
    }

    @Override
    public AssetManager getAssets() {
        // Asset lookups go through getResources() instead of the base context.
        return getResources().getAssets();
    }

    private class ChromeClient extends WebChromeClient {
        @Override
        public Bitmap getDefaultVideoPoster() {
            // Falls back to the ic_tutorial drawable when the platform supplies no poster.
            Bitmap superPoster = super.getDefaultVideoPoster();
            return superPoster == null
                    ? BitmapFactory.decodeResource(getResources(), R.drawable.ic_tutorial)
                    : superPoster;
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            // Calls the overridden setTitle, which writes to the action bar.
            setTitle(title);
        }
    }

    /**
     * Builds the headers for the first load only. X-X8ClientInfo is the encoded client info as
     * Base64 without line breaks. Authorization is added only when the intent carries a "userinfo"
     * extra.
     */
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();

        ServerApi.ClientInfo clientInfo = MiscHelper.getClientInfo(context);
        String clientInfoStr = new ServerApi(context).encodeClientInfo(clientInfo).toString();
        String encoded = Base64.encodeToString(clientInfoStr.getBytes(), Base64.NO_WRAP);
        headers.put("X-X8ClientInfo", encoded);

        Intent intent = getIntent();
        if (intent != null) {
            AccountManager.UserInfo userInfo = intent.getParcelableExtra("userinfo");
            if (userInfo != null) {
                String auth = "Bearer " + userInfo.accessToken;
                headers.put("Authorization", auth);
            }
        }
        return headers;
    }

    class JsBridge {
        JsBridge() {
        }

        @JavascriptInterface
        public void close() {
            finish();
        }

        @JavascriptInterface
        public String getX8Headers(String header) {
            if ("X-X8ClientInfo".equals(header)) {
                ServerApi.ClientInfo clientInfo = MiscHelper.getClientInfo(WebViewActivity.this);
                String clientInfoStr = new ServerApi(WebViewActivity.this).encodeClientInfo(clientInfo).toString();
                return Base64.encodeToString(clientInfoStr.getBytes(), Base64.NO_WRAP);
            } else if ("Bearer".equals(header)) {
                if (!isUrlInWhiteList(mPageUrl)) {
                    return "";
                }
                Intent intent = getIntent();
                AccountManager.UserInfo userInfo = intent == null ? null : (AccountManager.UserInfo) intent.getParcelableExtra("userinfo");
                if (userInfo == null) {
                    return "";
                } else {
                    return "Bearer " + userInfo.accessToken;
                }
            } else if ("Basic".equals(header)) {
                if (!isUrlInWhiteList(mPageUrl)) {
                    return "";
                }
                // Returns "Basic " followed by the Base64 of this fixed string.
                byte[] bytes = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes();
                return "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP);
            } else {
                return "";
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // This static switch applies to every WebView in the process, not just this one.
        WebView.setWebContentsDebuggingEnabled(false);
        mWebView = (WebView) findViewById(R.id.webview);
        WebSettings settings = mWebView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Each link is loaded here without extra headers and true is returned, so only the
                // load from onCreate carries them.
                super.shouldOverrideUrlLoading(view, url);
                mPageUrl = url;
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Also recorded here so that every page start, including loads begun from code,
                // updates the URL the bridge checks.
                mPageUrl = url;
                super.onPageStarted(view, url, favicon);
            }
        });
        mWebView.setWebChromeClient(new ChromeClient());

        // Exposed as window.JSB to every page loaded, whatever its host, which is why the bridge
        // checks the whitelist on each call.
        mWebView.addJavascriptInterface(new JsBridge(), "JSB");

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");
        // Seeded before loading so that a bridge call made before the first onPageStarted sees the
        // start URL.
        mPageUrl = url;
        if (isUrlInWhiteList(url)) {
            mWebView.loadUrl(url, getHeaders(mWebView.getContext()));
        } else {
            mWebView.loadUrl(url);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back steps through page history while there is any; otherwise normal handling finishes
        // the activity.
        if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
            mWebView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void setTitle(CharSequence title) {
        // Sends all titles, including those from onReceivedTitle, to the support action bar
        // instead of the window title.
        getSupportActionBar().setTitle(title);
    }
}
