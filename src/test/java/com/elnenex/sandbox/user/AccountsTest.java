/*
 * Drives the account screens in Robolectric against the AppServer: registration, password sign-in,
 * captcha handling, the login chooser with its WeChat, QQ and one-key phone buttons, a WeChat
 * answer, and the location lookup. Input goes in through the real views and clicks. Anything that
 * waits on the server goes through waitFor, which keeps idling the main looper so results posted
 * back to the UI run. Assertions then read field errors, toasts, started intents, finishing state
 * and the signed-in AccountManager user. newUsername gives every run fresh accounts, so tests do
 * not collide on names already taken.
 */
package com.elnenex.sandbox.user;

import android.app.Activity;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.model.apps.EulaEvent;
import com.elnenex.sandbox.onekeylogin.ui.OneKeyLoginActivity;
import com.elnenex.sandbox.ui.UserLoginActivity;
import com.elnenex.sandbox.ui.UserLoginEntryActivity;
import com.elnenex.sandbox.ui.UserRegisterActivity1;
import com.elnenex.sandbox.ui.UserRegisterActivity2;
import com.elnenex.sandbox.user.data.PretiumStatusHolder;
import com.google.android.material.textfield.TextInputLayout;
import com.prirerix.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;

import server.AppServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AccountsTest {

    /**
     * Polls up to 1000 times with a 10 ms sleep, about 10 s in all. Each round idles the main
     * looper, because server answers reach the pages as posted main-thread work. The closing
     * assert checks once more, so a condition still false at the deadline fails the test instead
     * of passing silently.
     */
    public static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 1000 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(done.getAsBoolean());
    }

    private static void type(android.app.Activity page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    private static CharSequence error(android.app.Activity page, int id) {
        return ((TextInputLayout) page.findViewById(id)).getError();
    }

    /**
     * Always 13 characters: "u" plus the first 12 hex digits of a random UUID with its dashes
     * removed.
     */
    public static String newUsername() {
        return "u" + UUID.randomUUID().toString().replace("-", "").substring(0, 12);
    }

    /**
     * Field checks that need no server, such as a short name or mismatched passwords, show their
     * errors by the time this returns. Server outcomes arrive later and need waitFor.
     */
    private static UserRegisterActivity2 fillRegistration(String username, String password, String password2) {
        UserRegisterActivity2 page = Robolectric.setupActivity(UserRegisterActivity2.class);
        type(page, R.id.username_input, username);
        type(page, R.id.password_input, password);
        type(page, R.id.password_input2, password2);
        ((CheckBox) page.findViewById(R.id.checkbox)).setChecked(true);
        page.findViewById(R.id.register).performClick();
        return page;
    }

    @Test
    public void registersSignsInAndHasNoVip() throws Exception {
        String username = newUsername();
        UserRegisterActivity2 register = fillRegistration(username, "secret12", "secret12");
        // peek leaves the intent queued, so the getNextStartedActivity call below can still take
        // it.
        waitFor(() -> shadowOf(register).peekNextStartedActivity() != null);
        Intent next = shadowOf(register).getNextStartedActivity();
        assertEquals(UserLoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(register.isFinishing());

        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, next).setup().get();
        assertEquals(username, ((EditText) login.findViewById(R.id.username_input)).getText().toString());
        // No password is typed, so the sign-in relies on what the intent from registration
        // carries.
        login.findViewById(R.id.login).performClick();
        waitFor(login::isFinishing);
        AccountManager.UserInfo user = AccountManager.getInstance().getUserInfo();
        assertEquals(username, user.username);
        assertEquals(8, user.promote_code.length());

        // the sign-in asks the billing stand-in, which knows no VIP for anyone
        waitFor(() -> {
            // Waits until the sticky holder's count reaches 101 before reading its status, which
            // then must be 0 with PretiumManager inactive.
            PretiumStatusHolder holder = EventBus.getDefault().getStickyEvent(PretiumStatusHolder.class);
            return holder != null && holder.count == 101;
        });
        assertEquals(0, EventBus.getDefault().getStickyEvent(PretiumStatusHolder.class).status.status);
        assertFalse(PretiumManager.getInstance().isActive());
    }

    @Test
    public void registrationAndSignInShowTheirErrorsUnderTheFields() throws Exception {
        // "abc" is rejected under the username while 13-character names pass, and "short" is
        // rejected under the password while "secret12" passes.
        UserRegisterActivity2 page = fillRegistration("abc", "secret12", "secret12");
        assertEquals(page.getString(R.string.register_invalid_username_tips), error(page, R.id.username_layout));
        page = fillRegistration(newUsername(), "short", "short");
        assertEquals(page.getString(R.string.register_invalid_password_tips), error(page, R.id.password_layout));
        page = fillRegistration(newUsername(), "secret12", "secret13");
        assertEquals(page.getString(R.string.register_password_mismatch_tips), error(page, R.id.password_layout2));

        String username = newUsername();
        UserRegisterActivity2 first = fillRegistration(username, "secret12", "secret12");
        // The first registration must finish before the second tries the same name, so that the
        // server already holds it and returns the registered-name error.
        waitFor(first::isFinishing);
        UserRegisterActivity2 again = fillRegistration(username, "secret12", "secret12");
        waitFor(() -> error(again, R.id.username_layout) != null);
        assertEquals(again.getString(R.string.register_username_registered_tips), error(again, R.id.username_layout));

        // The username and password extras fill the login form, and "wrong123" gives a password
        // error with nobody signed in.
        Intent intent = new Intent().putExtra("username", username).putExtra("password", "wrong123");
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class, intent).setup().get();
        login.findViewById(R.id.login).performClick();
        waitFor(() -> error(login, R.id.password_layout) != null);
        assertEquals(login.getString(R.string.login_incorrect_password_tips), error(login, R.id.password_layout));
        assertNull(AccountManager.getInstance().getUserInfo());
    }

    @Test
    public void registrationAsksForTheCaptchaAfter40003() throws Exception {
        AppServer server = AppServer.start();
        // The flag stays set on the server object, so the finally block clears it even when an
        // assertion fails.
        server.signIn.captchaRequired = true;
        try {
            UserRegisterActivity2 page = fillRegistration(newUsername(), "secret12", "secret12");
            waitFor(() -> page.findViewById(R.id.img_captcha_container).getVisibility() == View.VISIBLE);
            assertEquals(page.getString(R.string.register_need_captcha_tips), error(page, R.id.img_captcha_layout));
            View image = page.findViewById(R.id.img_captcha);
            // The tag on the captcha image holds the string that captchaAnswer turns into the
            // accepted answer, so the test waits until a captcha has loaded.
            waitFor(() -> image.getTag(R.id.img_captcha) != null);
            type(page, R.id.img_captcha_input, server.signIn.captchaAnswer((String) image.getTag(R.id.img_captcha)));
            page.findViewById(R.id.register).performClick();
            waitFor(page::isFinishing);
        } finally {
            server.signIn.captchaRequired = false;
        }
    }

    @Test
    public void captchaThatArrivesAfterTheRegistrationPageClosedIsDropped() throws Exception {
        // Each register page starts a captcha fetch by tapping the image and is destroyed at once.
        // The wait runs until no thread named "AccountCaptcha" is left, and the final idle runs
        // anything that thread posted back. The test passes only if those late results run without
        // throwing on the closed page.
        for (Class<? extends Activity> type : List.of(UserRegisterActivity1.class, UserRegisterActivity2.class)) {
            ActivityController<? extends Activity> page = Robolectric.buildActivity(type).setup();
            page.get().findViewById(R.id.img_captcha).performClick();
            page.pause().stop().destroy();
            waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("AccountCaptcha")));
            ShadowLooper.idleMainLooper();
        }
    }

    @Test
    public void loginChooserKeepsItsButtonsBehindTheEula() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        // With no SIM the phone button is hidden, yet performClick below still fires its listener.
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_ABSENT);
        AppConfig.agreeEula();
        EventBus.getDefault().post(new EulaEvent());
        Intent from = new Intent().putExtra("from_source", "Home");
        UserLoginEntryActivity entry = Robolectric.buildActivity(UserLoginEntryActivity.class, from).setup().get();
        assertEquals(View.GONE, entry.findViewById(R.id.btn_phone).getVisibility());
        // Before the checkbox is ticked every button only shows the EULA toast. Once it is ticked,
        // WeChat and QQ report that they are not installed.
        entry.findViewById(R.id.btn_wechat).performClick();
        assertEquals(entry.getString(R.string.register_eula_not_checked_tips), ShadowToast.getTextOfLatestToast());

        ((CheckBox) entry.findViewById(R.id.checkbox)).setChecked(true);
        entry.findViewById(R.id.btn_wechat).performClick();
        assertEquals(entry.getString(R.string.wx_not_installed_tips), ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.btn_qq).performClick();
        assertEquals(entry.getString(R.string.qq_not_installed_tips), ShadowToast.getTextOfLatestToast());
        entry.findViewById(R.id.btn_phone).performClick();
        Intent oneKey = shadowOf(entry).getNextStartedActivity();
        assertEquals(OneKeyLoginActivity.class.getName(), oneKey.getComponent().getClassName());
        // The chooser appends its own name and "one_key" to the source it was opened with, so
        // "Home" becomes "Home/UserLoginEntryActivity/one_key".
        assertEquals("Home/UserLoginEntryActivity/one_key", oneKey.getStringExtra("from_source"));
        OneKeyLoginActivity phone = Robolectric.buildActivity(OneKeyLoginActivity.class, oneKey).setup().get();
        ViewGroup page = (ViewGroup) shadowOf(phone).getContentView();
        // Without a ready SIM the one-key page holds a single text view that says it is
        // unavailable.
        assertEquals(phone.getString(R.string.one_key_login_unavailable_tips), ((TextView) page.getChildAt(0)).getText().toString());
        assertEquals(1, page.getChildCount());
        entry.findViewById(R.id.tv_other_login).performClick();
        assertEquals(UserLoginActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void oneKeySignInWithAReadySimSignsInThePhoneUserAndClosesTheChooser() throws Exception {
        TelephonyManager telephony = RuntimeEnvironment.getApplication().getSystemService(TelephonyManager.class);
        shadowOf(telephony).setSimState(TelephonyManager.SIM_STATE_READY);
        shadowOf(telephony).setLine1Number("13812345678");
        AppConfig.agreeEula();
        EventBus.getDefault().post(new EulaEvent());
        UserLoginEntryActivity entry = Robolectric.setupActivity(UserLoginEntryActivity.class);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.btn_phone).getVisibility());
        ((CheckBox) entry.findViewById(R.id.checkbox)).setChecked(true);
        entry.findViewById(R.id.btn_phone).performClick();
        OneKeyLoginActivity phone = Robolectric.buildActivity(OneKeyLoginActivity.class, shadowOf(entry).getNextStartedActivity()).setup().get();
        ViewGroup page = (ViewGroup) shadowOf(phone).getContentView();
        // The middle four digits of 13812345678 are masked, giving 138****5678, while the
        // signed-in user keeps the full number.
        assertEquals("138****5678", ((TextView) page.getChildAt(0)).getText().toString());
        // The second child is the sign-in control. Using it closes both the phone page and the
        // chooser, and the chooser returns RESULT_OK.
        page.getChildAt(1).performClick();
        waitFor(entry::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(entry).getResultCode());
        assertTrue(phone.isFinishing());
        assertEquals("13812345678", AccountManager.getInstance().getUserInfo().phone);
    }

    @Test
    public void emailRegistrationAnswersTheCaptchaAndRefusesAWrongOne() throws Exception {
        AppServer server = AppServer.start();
        server.signIn.captchaRequired = true;
        try {
            UserRegisterActivity1 page = Robolectric.setupActivity(UserRegisterActivity1.class);
            type(page, R.id.email_input, newUsername() + "@mail.example");
            type(page, R.id.password_input, "secret12");
            type(page, R.id.password2_input, "secret13");
            ((CheckBox) page.findViewById(R.id.checkbox)).setChecked(true);
            page.findViewById(R.id.register).performClick();
            // The mismatch is caught on the page before any captcha is fetched.
            assertEquals(page.getString(R.string.register_password_mismatch_tips), String.valueOf(error(page, R.id.password2_layout)));
            type(page, R.id.password2_input, "secret12");
            View image = page.findViewById(R.id.img_captcha);
            page.findViewById(R.id.register).performClick();
            // Correcting the password and pressing register again loads a captcha, clears the
            // mismatch error and shows the captcha row.
            waitFor(() -> image.getTag(R.id.img_captcha) != null);
            assertNull(error(page, R.id.password2_layout));
            assertEquals(View.VISIBLE, page.findViewById(R.id.img_captcha_container).getVisibility());
            type(page, R.id.img_captcha_input, "????");
            page.findViewById(R.id.register).performClick();
            waitFor(() -> page.getString(R.string.register_incorrect_captcha_tips).equals(String.valueOf(error(page, R.id.img_captcha_layout))));
            Object wrong = image.getTag(R.id.img_captcha);
            image.performClick();
            // Compares by identity, so any newly set tag counts as a fresh captcha even if it is
            // equal to the old one.
            waitFor(() -> image.getTag(R.id.img_captcha) != wrong);
            type(page, R.id.img_captcha_input, server.signIn.captchaAnswer((String) image.getTag(R.id.img_captcha)));
            page.findViewById(R.id.register).performClick();
            waitFor(page::isFinishing);
        } finally {
            server.signIn.captchaRequired = false;
        }
    }

    @Test
    public void weChatAnswerSignsInThroughTheLoginChooser() throws Exception {
        UserLoginEntryActivity entry = Robolectric.setupActivity(UserLoginEntryActivity.class);
        WXEntryActivity wx = Robolectric.buildActivity(WXEntryActivity.class).create().get();
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = 0;
        // This state routes the answer to the login chooser, errCode 0 marks success, and the code
        // becomes the username after the "wechat_" prefix.
        resp.state = "UserLoginEntry";
        resp.code = newUsername();
        wx.onResp(resp);
        waitFor(entry::isFinishing);
        assertEquals("wechat_" + resp.code, AccountManager.getInstance().getUserInfo().username);
    }
    @Test
    public void userLocationComesFromTheLookupThroughTheHostSetting() throws Exception {
        android.content.Context app = org.robolectric.RuntimeEnvironment.getApplication();
        // Called with true the lookup returns an empty string at once. Called with false it
        // eventually returns "local network".
        assertEquals("", UserProfile.getUserLocation(app, true));
        waitFor(() -> !UserProfile.getUserLocation(app, false).isEmpty());
        assertEquals("local network", UserProfile.getUserLocation(app, false));
    }
}
