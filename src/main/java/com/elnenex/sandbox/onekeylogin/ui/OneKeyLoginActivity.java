/*
 * Builds its view in code: a centred vertical layout with one message line, plus a sign-in button
 * only when a number can be shown. The provider and its readiness are taken from the
 * OneKeyLoginManager singleton once, in onCreate. The token is fetched only when the button is
 * tapped. A successful sign-in refreshes the user info, sets RESULT_OK for the caller and closes
 * the page. A failure leaves the page open with a toast, so the user can tap again.
 */
package com.elnenex.sandbox.onekeylogin.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.onekeylogin.IOneKeyLoginProvider;
import com.elnenex.sandbox.onekeylogin.OneKeyLoginManager;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.util.ToastUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Phone one-key sign-in through the carrier provider that OneKeyLoginManager loads: the SIM's number
 * as the carrier shows it (masked) and a sign-in button, which hands the carrier's token to the
 * server. Without a provider whose environment is ready, the page says that the sign-in is not
 * available here.
 */
public class OneKeyLoginActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.user_login_title);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setGravity(Gravity.CENTER);
        layout.setPadding(48, 48, 48, 48);
        TextView message = new TextView(this);
        message.setGravity(Gravity.CENTER);
        layout.addView(message);
        setContentView(layout);
        final IOneKeyLoginProvider provider = OneKeyLoginManager.getInstance().getProvider();
        // The provider is asked for a number only when the environment is ready. A provider that
        // returns null is treated the same as one that is not ready.
        String number = OneKeyLoginManager.getInstance().isEnvOk() ? provider.getMaskedPhoneNumber() : null;
        if (number == null) {
            message.setText(R.string.one_key_login_unavailable_tips);
            return;
        }
        message.setText(number);
        final Button login = new Button(this);
        login.setText(R.string.login_phone_btn);
        // The token is read again on every tap, not cached from onCreate.
        login.setOnClickListener(v -> login(provider.getLoginToken(), login));
        layout.addView(login);
    }

    /** Signs in with the carrier's token; on success the profile follows, and its event closes the chooser. */
    private void login(String token, final Button button) {
        Map<String, String> extra = new HashMap<>();
        extra.put("token", token);
        // Disabled while the request runs so a second tap cannot start a second sign-in. It is
        // enabled again on any answer.
        button.setEnabled(false);
        AccountManager.getInstance().loginThirdParty("phone", extra, response -> {
            button.setEnabled(true);
            // Only HTTP-style code 200 counts as success.
            if (response != null && response.code == 200) {
                AccountManager.getInstance().refreshUserInfo();
                setResult(RESULT_OK);
                finish();
            } else {
                // A null response means the network failed. An empty server message falls back to
                // a generic error with the code. Otherwise the server's own message is shown.
                ToastUtils.showToast(this, response == null ? getString(R.string.network_failed_tips) : TextUtils.isEmpty(response.message)
                        ? getString(R.string.common_error_tips, response.code) : response.message, Toast.LENGTH_SHORT);
            }
        });
    }
}
