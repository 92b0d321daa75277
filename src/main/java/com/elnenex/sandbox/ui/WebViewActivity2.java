/*
 * Hosts the page named by the intent's "url" extra in an AgentWeb view and exposes three
 * JavaScript bridges to it. When the start URL's host is on a fixed domain list, its first load
 * gets client-info and Bearer headers from the signed-in account. In that case the page also gets
 * "X8API", which answers only while the current page shares the start URL's origin. "AndroidAPI"
 * offers sharing, toasts, logging and clipboard copy, and "WebViewAPI" controls the toolbar.
 * Bridge methods run off the UI thread, so view changes are posted to mUIHandler. The invitation
 * fetch goes to a thread pool, and its reply is delivered through a JavaScript callback.
 */
package com.elnenex.sandbox.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.ThreadUtils;
import com.just.agentweb.AgentWeb;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.business.common.ImmersiveHelper;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.share.ShareBuilder;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WebViewActivity2 extends AppCompatActivity {
    private Toolbar mToolbar;
    private AgentWeb mAgentWeb;
    /**
     * Main-looper handler that bridge methods use to move view work onto the UI thread.
     */
    private Handler mUIHandler = new Handler(Looper.getMainLooper());
    /**
     * Written by onPageStarted on the UI thread and read by isPageTrusted on bridge threads.
     */
    private volatile String mPageUrl;

    /**
     * Matches a host equal to a listed domain or ending with a dot followed by it, so
     * "a.host-one.example" passes and "xhost-one.example" fails. A URL without a host throws, and
     * the catch returns false.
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

    // the page shown is on the origin (scheme, host, port) of the page this activity was opened for
    private boolean isPageTrusted() {
        Uri start = Uri.parse(getIntent().getStringExtra("url"));
        Uri page = Uri.parse(mPageUrl);
        return TextUtils.equals(start.getScheme(), page.getScheme()) && start.getHost() != null
                && start.getHost().equalsIgnoreCase(page.getHost()) && start.getPort() == page.getPort();
    }

    /**
     * Always includes Base64 client info, plus Authorization when AccountManager has a signed-in
     * user. These headers are only passed on when the start URL is whitelisted.
     */
    public Map<String, String> getHeaders(Context context) {
        Map<String, String> headers = new HashMap<String, String>();

        ServerApi.ClientInfo clientInfo = MiscHelper.getClientInfo(context);
        String clientInfoStr = new ServerApi(context).encodeClientInfo(clientInfo).toString();
        String encoded = Base64.encodeToString(clientInfoStr.getBytes(), Base64.NO_WRAP);
        headers.put("X-X8ClientInfo", encoded);

        AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        if (userInfo != null) {
            String auth = "Bearer " + userInfo.accessToken;
            headers.put("Authorization", auth);
        }
        return headers;
    }

    private class InviteBridge {
        InviteBridge() {
        }

        /**
         * Runs on a pool thread because it waits for getInvitationInfo's return value. Every
         * outcome calls the page's callback exactly once with a JSON string whose quotes are
         * backslash-escaped. The codes are -1 when not signed in, -2 when no info comes back, and
         * -3 when building the reply throws; otherwise the reply carries the server's code and
         * message plus the share fields.
         */
        private void sendInvitationConfig(String asyncCallback) {
            final ServerApi api = new ServerApi(WebViewActivity2.this);
            AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            if (userInfo == null || TextUtils.isEmpty(userInfo.accessToken)) {
                mAgentWeb.getJsAccessEntrace().quickCallJs(
                        asyncCallback,
                        "{\\\"code\\\":-1,\\\"msg\\\":\\\"not_login\\\"}");
                return;
            }

            ServerApi.InvitationInfo invitationInfo = api.getInvitationInfo(userInfo.accessToken);
            if (invitationInfo == null) {
                mAgentWeb.getJsAccessEntrace().quickCallJs(
                        asyncCallback,
                        "{\\\"code\\\":-2,\\\"msg\\\":\\\"no_network\\\"}");
                return;
            }
            try {
                JSONObject json = new JSONObject();
                json.put("code", invitationInfo.code);
                json.put("msg", invitationInfo.msg);
                // The rule is URI-encoded, so the page has to decode it.
                json.put("rule", Uri.encode(invitationInfo.rule));
                // The share title comes from a string resource, the description from the server,
                // and the link is fixed.
                json.put("share_title", WebViewActivity2.this.getString(R.string.def_share_title));
                json.put("share_desc", invitationInfo.shareDesc);
                json.put("share_url", "http://api.host-five.example/api/link/invite/");
                mAgentWeb.getJsAccessEntrace().quickCallJs(
                        asyncCallback,
                        json.toString().replace("\"", "\\\""));
            } catch (Throwable e) {
                e.printStackTrace();
                mAgentWeb.getJsAccessEntrace().quickCallJs(
                        asyncCallback,
                        "{\\\"code\\\":-3,\\\"msg\\\":\\\"code_exception\\\"}");
            }
        }

        @JavascriptInterface
        public int getApiVersion() {
            return 1;
        }

        @JavascriptInterface
        public void getInvitationConfig(final String asyncCallback) {
            // An untrusted origin gets no callback at all. A trusted call returns at once, and the
            // reply arrives later through asyncCallback from a pool of five threads.
            if (!isPageTrusted()) {
                return;
            }
            ThreadUtils.getFixedPool(5).submit(new Runnable() {
                @Override
                public void run() {
                    sendInvitationConfig(asyncCallback);
                }
            });
        }

        @JavascriptInterface
        public String getUserInfo() {
            if (!isPageTrusted()) {
                return "";
            }
            // Refreshes the account before reading it. The JSON is returned directly, so unlike
            // the callback replies its quotes are not escaped; it includes the access and refresh
            // tokens.
            AccountManager.getInstance().refreshUserInfo();
            AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
            if (userInfo == null || TextUtils.isEmpty(userInfo.accessToken)) {
                return "{\n" +
                        "\"code\":-1,\n" +
                        "\"msg\":\"not_login\"\n" +
                        "}";
            }

            try {
                JSONObject json = new JSONObject();
                json.put("code", 0);
                json.put("msg", "success");
                json.put("username", userInfo.username);
                json.put("phone", userInfo.phone);
                json.put("phoneVerified", userInfo.phoneVerified);
                json.put("email", userInfo.email);
                json.put("emailVerified", userInfo.emailVerified);
                json.put("gold", userInfo.gold);
                json.put("promote_code", userInfo.promote_code);
                json.put("promote_success_times", userInfo.promote_success_times);
                json.put("promote_total_awards", userInfo.promote_total_awards);
                json.put("tokenType", userInfo.tokenType);
                json.put("accessToken", userInfo.accessToken);
                json.put("refreshToken", userInfo.refreshToken);
                json.put("expiresIn", userInfo.expiresIn);
                json.put("scope", userInfo.scope);
                return json.toString();
            } catch (Throwable e) {
                e.printStackTrace();
                return "{\n" +
                        "\"code\":-3,\n" +
                        "\"msg\":\"code_exception\"\n" +
                        "}";
            }
        }

        @JavascriptInterface
        public String getX8Headers(String header) {
            // The origin check comes first, so on a foreign page every header name, X-X8ClientInfo
            // included, gets an empty string.
            if (!isPageTrusted()) {
                return "";
            } else if ("X-X8ClientInfo".equals(header)) {
                ServerApi.ClientInfo clientInfo = MiscHelper.getClientInfo(WebViewActivity2.this);
                String clientInfoStr = new ServerApi(WebViewActivity2.this).encodeClientInfo(clientInfo).toString();
                return Base64.encodeToString(clientInfoStr.getBytes(), Base64.NO_WRAP);
            } else if ("Bearer".equals(header)) {
                AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                if (userInfo == null) {
                    return "";
                } else {
                    return "Bearer " + userInfo.accessToken;
                }
            } else if ("Basic".equals(header)) {
                // Returns "Basic " followed by the Base64 of this fixed string.
                byte[] bytes = "YOUR_CLIENT_ID:YOUR_CLIENT_SECRET".getBytes();
                return "Basic " + Base64.encodeToString(bytes, Base64.NO_WRAP);
            } else {
                return "";
            }
        }
    }

    private class ShareToastBridge {
        ShareToastBridge() {
        }

        private void shareContent(String text, String title, String link, String imagePath) {
            ShareBuilder.create(WebViewActivity2.this)
                    .setText(text)
                    .setTitle(title)
                    .setLink(link)
                    .setImagePath(imagePath)
                    .setWatermark(!MiscHelper.shouldHideWatermark(WebViewActivity2.this))
                    .setListener(new ShareBuilder.ShareListener() {
                        @Override
                        public void onSucceed(String target) {
                            // do nothing.
                        }

                        @Override
                        public void onFailed() {
                            // do nothing.
                        }
                    })
                    .share();
        }

        @JavascriptInterface
        public void share(final String text, final String title, final String link, final String imagePath) {
            // Posted to the main looper so the share flow starts on the UI thread rather than the
            // bridge thread.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    shareContent(text, title, link, imagePath);
                }
            });
        }

        @JavascriptInterface
        public int getApiVersion() {
            return 1;
        }

        @JavascriptInterface
        public void toast(final String msg) {
            ToastUtils.showToast(WebViewActivity2.this, msg, Toast.LENGTH_SHORT);
        }

        @JavascriptInterface
        public void log(final String tag, final String msg) {
            // Both the tag and the message come straight from the page.
            Log.d(tag, msg);
        }

        @JavascriptInterface
        public void copy2Clipboard(final String text, boolean showTip) {
            MiscHelper.copyToClipboard(WebViewActivity2.this, text);
            // The confirmation toast is shown only when the page asks for it.
            if (showTip) {
                ToastUtils.showResToast(WebViewActivity2.this, R.string.noad_sn_copied_tips, Toast.LENGTH_SHORT);
            }
        }
    }

    private class TitleBarBridge {
        TitleBarBridge() {
        }

        private void hideToolbar() {
            mToolbar.setVisibility(View.GONE);
        }
        private void applyTitle(String title) {
            WebViewActivity2.this.setTitle(title);
        }
        /**
         * Color.parseColor throws on an unparsable string, and the catch stops at the first bad
         * value. Colors applied before that stay in place, so a valid text color with an invalid
         * bgColor changes only the text.
         */
        private void applyTitleBarTheme(String textColor, String bgColor, String iconColor) {
            try {
                mToolbar.setTitleTextColor(Color.parseColor(textColor));
                mToolbar.setBackgroundColor(Color.parseColor(bgColor));
                Drawable navigationIcon = mToolbar.getNavigationIcon();
                if (navigationIcon != null) {
                    // Tinted with SRC_ATOP, then set back on the toolbar so the tinted icon is
                    // shown.
                    navigationIcon.setColorFilter(Color.parseColor(iconColor), PorterDuff.Mode.SRC_ATOP);
                    mToolbar.setNavigationIcon(navigationIcon);
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        private void showToolbar() {
            mToolbar.setVisibility(View.VISIBLE);
        }

        @JavascriptInterface
        public void hideTitleBar() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    hideToolbar();
                }
            });
        }
        @JavascriptInterface
        public void finish() {
            WebViewActivity2.this.finish();
        }

        @JavascriptInterface
        public int getApiVersion() {
            return 1;
        }

        @JavascriptInterface
        public void setTitle(final String title) {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyTitle(title);
                }
            });
        }

        @JavascriptInterface
        public void setTitleBarTheme(final String bgColor, final String iconColor, final String textColor) {
            // The page passes background, icon, text, while applyTitleBarTheme takes text,
            // background, icon; this call reorders the arguments to match.
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    applyTitleBarTheme(textColor, bgColor, iconColor);
                }
            });
        }

        @JavascriptInterface
        public void showTitleBar() {
            mUIHandler.post(new Runnable() {
                @Override
                public void run() {
                    showToolbar();
                }
            });
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The keyboard starts hidden, and the window resizes when it appears.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN
                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

        ImmersiveHelper.applyImmersive(this);
        setContentView(R.layout.activity_webview2);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        int statusHeight = ImmersiveHelper.getStatusBarHeight(this);
        // Top padding equal to the status bar height keeps toolbar content below the status bar in
        // immersive mode.
        mToolbar.setPadding(mToolbar.getPaddingLeft(), statusHeight, mToolbar.getPaddingRight(), mToolbar.getPaddingBottom());

        Intent intent = getIntent();
        String url = intent.getStringExtra("url");

        // This one check decides both the extra headers on the first load and whether X8API is
        // added.
        boolean needHeaders = isUrlInWhiteList(url);
        mPageUrl = url;
        LinearLayout root = (LinearLayout) findViewById(R.id.root);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        // The headers are attached to the start URL only; null is passed when it is not
        // whitelisted.
        mAgentWeb = AgentWeb.with(this)
                .setAgentWebParent(root, params)
                .useDefaultIndicator(Color.parseColor("#5187f4"))
                .setWebViewClient(new WebViewClient() {
                    @Override
                    public void onPageStarted(WebView view, String pageUrl, Bitmap favicon) {
                        mPageUrl = pageUrl;
                        super.onPageStarted(view, pageUrl, favicon);
                    }
                })
                .additionalHttpHeader(url, needHeaders ? getHeaders(this) : null)
                .createAgentWeb()
                .ready()
                .go(url);
        mAgentWeb.getWebCreator().getWebView().setOverScrollMode(View.OVER_SCROLL_NEVER);
        // Replaces whatever user agent the WebView had with the platform default for this context.
        mAgentWeb.getWebCreator().getWebView().getSettings().setUserAgentString(WebSettings.getDefaultUserAgent(this));

        if (needHeaders) {
            // Added only for whitelisted start URLs, and even then each call checks the current
            // page with isPageTrusted.
            mAgentWeb.getJsInterfaceHolder().addJavaObject("X8API", new InviteBridge());
        }
        // These two bridges are added for every page, whatever its host.
        mAgentWeb.getJsInterfaceHolder().addJavaObject("AndroidAPI", new ShareToastBridge());
        mAgentWeb.getJsInterfaceHolder().addJavaObject("WebViewAPI", new TitleBarBridge());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases AgentWeb's WebView along with the activity.
        mAgentWeb.destroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // AgentWeb gets the key first, for example Back while there is page history; only
        // unhandled keys reach normal handling.
        if (mAgentWeb.handleKeyEvent(keyCode, event)) {
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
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
        getSupportActionBar().setTitle(title);
    }
}
