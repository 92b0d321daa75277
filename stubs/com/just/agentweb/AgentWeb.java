// Stand-in for AgentWeb (com.just.agentweb), which no registry here serves: puts a real WebView into the
// given parent, loads the page with the extra headers given for its URL and adds the JS objects to it;
// the page's WebViewClient is the one given to the builder, else a plain one.
package com.just.agentweb;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.HashMap;
import java.util.Map;

public class AgentWeb {
    private final WebView webView;
    private final Map<String, Map<String, String>> headers;

    private AgentWeb(Builder builder) {
        webView = new WebView(builder.activity);
        webView.setWebViewClient(builder.webViewClient != null ? builder.webViewClient : new WebViewClient());
        builder.parent.addView(webView, builder.params);
        headers = builder.headers;
    }

    public static Builder with(Activity activity) {
        return new Builder(activity);
    }

    public static class Builder {
        private final Activity activity;
        private ViewGroup parent;
        private ViewGroup.LayoutParams params;
        private WebViewClient webViewClient;
        private final Map<String, Map<String, String>> headers = new HashMap<>();

        Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setAgentWebParent(ViewGroup parent, ViewGroup.LayoutParams params) {
            this.parent = parent;
            this.params = params;
            return this;
        }

        /** The progress bar's colour; this stand-in draws none. */
        public Builder useDefaultIndicator(int color) {
            return this;
        }

        public Builder setWebViewClient(WebViewClient webViewClient) {
            this.webViewClient = webViewClient;
            return this;
        }

        public Builder additionalHttpHeader(String url, Map<String, String> extra) {
            if (extra != null) {
                headers.put(url, extra);
            }
            return this;
        }

        public Builder createAgentWeb() {
            return this;
        }

        public Builder ready() {
            return this;
        }

        public AgentWeb go(String url) {
            AgentWeb web = new AgentWeb(this);
            web.webView.getSettings().setJavaScriptEnabled(true);
            web.webView.getSettings().setDomStorageEnabled(true);
            Map<String, String> extra = web.headers.get(url);
            if (extra != null) {
                web.webView.loadUrl(url, extra);
            } else {
                web.webView.loadUrl(url);
            }
            return web;
        }
    }

    public interface WebCreator {
        WebView getWebView();
    }

    public interface JsAccessEntrace {
        void quickCallJs(String method, String... params);
    }

    public interface JsInterfaceHolder {
        JsInterfaceHolder addJavaObject(String name, Object object);
    }

    public WebCreator getWebCreator() {
        return () -> webView;
    }

    /** Calls the page's function with the parameters as JS string literals, on the main thread. */
    public JsAccessEntrace getJsAccessEntrace() {
        // Always runs the call through loadUrl; the library uses evaluateJavascript from API 19
        // on.
        return (method, params) -> {
            StringBuilder call = new StringBuilder("javascript:").append(method).append('(');
            for (int i = 0; i < params.length; i++) {
                call.append(i == 0 ? "\"" : ",\"").append(params[i]).append('"');
            }
            String js = call.append(')').toString();
            webView.post(() -> webView.loadUrl(js));
        };
    }

    @SuppressLint("JavascriptInterface")
    public JsInterfaceHolder getJsInterfaceHolder() {
        return new JsInterfaceHolder() {
            @Override
            public JsInterfaceHolder addJavaObject(String name, Object object) {
                webView.addJavascriptInterface(object, name);
                return this;
            }
        };
    }

    /**
     * Only steps back through the page history; the library's handler first leaves a full-screen
     * video on back.
     */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Only destroys the WebView and leaves it in its parent; the library also removes it from
     * there.
     */
    public void destroy() {
        webView.destroy();
    }
}
