/*
 * Robolectric tests of the in-app web screens and of sharing. WebViewActivity and WebViewActivity2
 * load their URL with extra headers only for allowed hosts, and the JavaScript bridges they
 * register answer or go blank depending on the page's host. Sharing goes through a dialog to the
 * system chooser, and the mission share route passes its image as a content URI. The call helper
 * invokes bridge methods by reflection, and the second web test first signs up and logs in a fresh
 * user through AccountManager.
 */
package com.elnenex.sandbox.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.util.Base64;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.share.ShareBuilder;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.util.MiscHelper;
import com.sankuai.waimai.router.Router;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicInteger;

import static com.elnenex.sandbox.user.AccountsTest.newUsername;
import static com.elnenex.sandbox.user.AccountsTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WebAndShareTest {

    /**
     * Finds a declared method by name and argument count, opens it and invokes it. Declared
     * methods include private ones but not inherited ones, and the name with that count must be
     * unique on the bridge class.
     */
    private static Object call(Object bridge, String name, Object... args) throws Exception {
        for (Method method : bridge.getClass().getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(bridge, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    /**
     * Launches WebViewActivity with the url and userinfo extras and returns the shadow of its
     * WebView, which records the loaded URL, the headers and the JavaScript interfaces.
     */
    private static ShadowWebView openWebViewActivity(String url, AccountManager.UserInfo user) {
        Intent intent = new Intent().putExtra("url", url).putExtra("userinfo", user);
        WebViewActivity page = Robolectric.buildActivity(WebViewActivity.class, intent).setup().get();
        return shadowOf((WebView) page.findViewById(R.id.webview));
    }

    @Test
    public void webViewActivityGivesWhitelistedHostsTheHeadersAndAnswersThroughJsb() throws Exception {
        AccountManager.UserInfo user = new AccountManager.UserInfo();
        user.accessToken = "token-1";
        ShadowWebView web = openWebViewActivity("https://m.host-three.example/page", user);
        assertEquals("https://m.host-three.example/page", web.getLastLoadedUrl());
        // The allowed host gets the user's access token as a Bearer Authorization header.
        assertEquals("Bearer token-1", web.getLastAdditionalHttpHeaders().get("Authorization"));
        // X-X8ClientInfo holds Base64 JSON, decoded here with flag 0, the default; its uuid must
        // match MiscHelper's uuid for the application.
        JSONObject client = new JSONObject(new String(Base64.decode(web.getLastAdditionalHttpHeaders().get("X-X8ClientInfo"), 0)));
        assertEquals(MiscHelper.getUuid(org.robolectric.RuntimeEnvironment.getApplication()), client.getString("uuid"));
        assertEquals("Bearer token-1", call(web.getJavascriptInterface("JSB"), "getX8Headers", "Bearer"));

        // A host that only contains the allowed host's name, followed by other labels, gets no
        // headers, and its bridge answers with an empty string.
        ShadowWebView other = openWebViewActivity("https://host-three.example.other.test/", user);
        assertNull(other.getLastAdditionalHttpHeaders());
        assertEquals("", call(other.getJavascriptInterface("JSB"), "getX8Headers", "Bearer"));
    }

    @Test
    public void webViewActivity2GivesTheSignedInUsersHeadersAndBridges() throws Exception {
        String username = newUsername();
        AtomicInteger result = new AtomicInteger();
        // The register callback stores 200 on success, while the login callback stores its code
        // plus one, so waiting for 201 tells the login apart from the register's 200.
        AccountManager.getInstance().register(3, username, "secret12", "", null, null, (code, msg) -> result.set(code));
        waitFor(() -> result.get() == 200);
        AccountManager.getInstance().login(username, "secret12", null, response -> result.set(response.code + 1));
        waitFor(() -> result.get() == 201);
        // Waits for the refreshed profile to carry a username before reading the token that the
        // page must send.
        AccountManager.getInstance().refreshUserInfo();
        waitFor(() -> AccountManager.getInstance().getUserInfo().username != null);
        String token = AccountManager.getInstance().getUserInfo().accessToken;

        Intent intent = new Intent().putExtra("url", "https://api.host-five.example/invite");
        WebViewActivity2 page = Robolectric.buildActivity(WebViewActivity2.class, intent).setup().get();
        // WebViewActivity2's WebView is the second child of its root layout.
        ShadowWebView web = shadowOf((WebView) ((LinearLayout) page.findViewById(R.id.root)).getChildAt(1));
        assertEquals("https://api.host-five.example/invite", web.getLastLoadedUrl());
        assertEquals("Bearer " + token, web.getLastAdditionalHttpHeaders().get("Authorization"));

        // X8API's getUserInfo returns JSON text that holds the signed-in username.
        JSONObject user = new JSONObject((String) call(web.getJavascriptInterface("X8API"), "getUserInfo"));
        assertEquals(username, user.getString("username"));
        call(web.getJavascriptInterface("WebViewAPI"), "setTitle", "Invite");
        // setTitle takes effect through the main looper, so the looper is drained before the
        // action bar is read.
        ShadowLooper.idleMainLooper();
        assertEquals("Invite", page.getSupportActionBar().getTitle());
        // copy2Clipboard with the text and false puts that text on the system clipboard.
        call(web.getJavascriptInterface("AndroidAPI"), "copy2Clipboard", "ABCD1234", false);
        ClipboardManager clipboard = (ClipboardManager) page.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("ABCD1234", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the page links on to another site, which the bridge answers with nothing
        Object bridge = web.getJavascriptInterface("X8API");
        assertEquals("Bearer " + token, call(bridge, "getX8Headers", "Bearer"));
        // After the first load's callbacks finish, loading a page on another host makes every
        // bridge answer an empty string, whatever the header scheme.
        web.performSuccessfulPageLoadClientCallbacks();
        ((WebView) ((LinearLayout) page.findViewById(R.id.root)).getChildAt(1)).loadUrl("https://other.example/page");
        ShadowLooper.idleMainLooper();
        assertEquals("", call(bridge, "getUserInfo"));
        assertEquals("", call(bridge, "getX8Headers", "Bearer"));
        assertEquals("", call(bridge, "getX8Headers", "Basic"));
    }

    @Test
    public void shareSheetHandsTheTextAndLinkToTheChooser() {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        String[] platform = new String[1];
        // The listener writes its outcome into a one-element array, which the anonymous class can
        // change from inside.
        ShareBuilder.create(host).setTitle("Title").setText("Some text").setLink("https://x.example/")
                .setListener(new ShareBuilder.ShareListener() {
                    @Override
                    public void onFailed() {
                        platform[0] = "failed";
                    }

                    @Override
                    public void onSucceed(String target) {
                        platform[0] = target;
                    }
                }).share();
        // The share sheet is a dialog read after the looper is drained, and its positive button
        // hands off to the system chooser.
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent chooser = shadowOf(host).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Some text\nhttps://x.example/", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals("system", platform[0]);
        // The fragment tagged "share" must be gone or detached once the choice is made.
        assertTrue(host.getSupportFragmentManager().findFragmentByTag("share") == null
                || !host.getSupportFragmentManager().findFragmentByTag("share").isAdded());
    }

    @Test
    public void missionShareSendsItsImageAsAReadableContentUri() throws Exception {
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        File image = new File(host.getCacheDir(), "mission.png");
        Files.write(image.toPath(), new byte[]{1});
        // The mission route takes the title and the URI-encoded image path as query parameters.
        Router.startUri(host, "x8zs://page/mission/share?from_source=mission_center&title=Join&image_path=" + Uri.encode(image.getPath()));
        ShadowLooper.idleMainLooper();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // The file in the cache dir is passed through a file provider's cache path, and the send
        // intent grants read access to that URI.
        assertEquals("content://com.prirerix.fileprovider/cache/mission.png", send.getParcelableExtra(Intent.EXTRA_STREAM).toString());
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    }
}
