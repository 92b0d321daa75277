/*
 * Checks the registration form on the device, then passes the email, password and any captcha
 * answer to AccountManager.register, whose callback runs on the main thread and branches on the
 * server code. requestImageCaptcha fetches the captcha image and stores the server's token as a
 * tag on mImgCaptcha. register reads that tag back, so the token and the typed answer always go
 * together; the tag stays null until a first image arrives. The two link views open the login or
 * username-registration screen, and getFrom builds the from_source trail that every intent started
 * here carries.
 */
package com.elnenex.sandbox.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.util.ToastUtils;

/**
 * First registration page: an email address as the username (register type 1) and a password typed
 * twice, and the image captcha once the server asks for one (40003, again after a wrong one: 40004); the
 * username page is UserRegisterActivity2. Success → UserLoginActivity, filled in.
 */
public class UserRegisterActivity1 extends AppCompatActivity implements View.OnClickListener {
    private TextInputLayout mEmailLayout;
    private AppCompatEditText mEmailInput;
    private TextInputLayout mPasswordLayout;
    private AppCompatEditText mPasswordInput;
    private TextInputLayout mPasswordLayout2;
    private AppCompatEditText mPasswordInput2;
    /**
     * The captcha field and image sit in img_captcha_container, which is made visible only by a
     * 40003 or 40004 answer.
     */
    private TextInputLayout mImgCaptchaLayout;
    private AppCompatEditText mImgCaptchaInput;
    private ImageView mImgCaptcha;
    private CheckBox mEulaBox;
    /**
     * A new dialog is created for each register attempt, and the callback dismisses it first.
     */
    private ProgressDialog mLoadingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register1);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.user_register_title);
        mEmailLayout = (TextInputLayout) findViewById(R.id.email_layout);
        mEmailInput = (AppCompatEditText) findViewById(R.id.email_input);
        mPasswordLayout = (TextInputLayout) findViewById(R.id.password_layout);
        mPasswordInput = (AppCompatEditText) findViewById(R.id.password_input);
        mPasswordLayout2 = (TextInputLayout) findViewById(R.id.password2_layout);
        mPasswordInput2 = (AppCompatEditText) findViewById(R.id.password2_input);
        mImgCaptchaLayout = (TextInputLayout) findViewById(R.id.img_captcha_layout);
        mImgCaptchaInput = (AppCompatEditText) findViewById(R.id.img_captcha_input);
        mImgCaptcha = (ImageView) findViewById(R.id.img_captcha);
        // A tap on the image only fetches a fresh captcha (see onClick).
        mImgCaptcha.setOnClickListener(this);
        mEulaBox = (CheckBox) findViewById(R.id.checkbox);
        ((TextView) findViewById(R.id.eula)).setText(Html.fromHtml(getString(R.string.register_service_agreement, "https://app.example/?p=1036", "https://app.example/?p=1038")));
        findViewById(R.id.register).setOnClickListener(this);
        findViewById(R.id.login_link).setOnClickListener(this);
        // register_link leads to UserRegisterActivity2; onClick treats every non-register view
        // other than login_link this way.
        findViewById(R.id.register_link).setOnClickListener(this);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        // Compared by view, ahead of the id test. Without this early return, a tap on the image
        // would fall into the navigation branch below and open UserRegisterActivity2.
        if (view == mImgCaptcha) {
            requestImageCaptcha();
            return;
        }
        if (view.getId() != R.id.register) {
            // Every remaining view except register is a link: login_link opens UserLoginActivity,
            // and anything else opens UserRegisterActivity2.
            Intent intent = new Intent(this, view.getId() == R.id.login_link ? UserLoginActivity.class : UserRegisterActivity2.class);
            intent.putExtra("from_source", getFrom(view.getId() == R.id.login_link ? "login_link" : "register_link"));
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing instance of the target forward
            // instead of stacking a new one, so hopping between the login and registration pages
            // does not grow the back stack.
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
            return;
        }
        // The checks run in order and stop at the first failure: agreement, email format, password
        // length, then a matching second password.
        if (!mEulaBox.isChecked()) {
            ToastUtils.showResToast(this, R.string.register_eula_not_checked_tips, Toast.LENGTH_SHORT);
            return;
        }
        final String email = mEmailInput.getText().toString().trim();
        if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            mEmailLayout.setError(getString(R.string.register_invalid_email_tips));
            return;
        }
        final String password = mPasswordInput.getText().toString().trim();
        // The length is counted after trim and must be 6 to 16 inclusive; for example, "  abcde "
        // trims to 5 characters and is refused.
        if (password.length() < 6 || password.length() > 16) {
            mPasswordLayout.setError(getString(R.string.register_invalid_password_tips));
            return;
        }
        // The second field is trimmed too, so surrounding spaces never cause a mismatch.
        if (!password.equals(mPasswordInput2.getText().toString().trim())) {
            mPasswordLayout2.setError(getString(R.string.register_password_mismatch_tips));
            return;
        }
        // All three messages are cleared together only once every check has passed; a message set
        // by an earlier attempt stays until then.
        mEmailLayout.setError(null);
        mPasswordLayout.setError(null);
        mPasswordLayout2.setError(null);
        // The last argument makes the dialog cancelable; the callback dismisses it in every case.
        mLoadingDlg = ProgressDialog.show(this, "", getString(R.string.dialog_msg_op_pending), true, true);
        // The email serves as both username and email. The captcha token is the tag set by
        // requestImageCaptcha (null before any image), and the answer is the trimmed input, which
        // stays empty while the captcha is hidden.
        AccountManager.getInstance().register(1, email, password, email, (String) mImgCaptcha.getTag(R.id.img_captcha),
                mImgCaptchaInput.getText().toString().trim(), new AccountManager.RegisterCallback() {
            @Override
            public void onResult(int result, String errorMsg) {
                // Dismissed before branching, so every code, including -1 for no answer, closes
                // the dialog.
                mLoadingDlg.dismiss();
                // On 200 the login screen opens with the credentials just typed in its extras, and
                // this screen finishes so Back does not return to the filled form.
                if (result == 200) {
                    Intent intent = new Intent(UserRegisterActivity1.this, UserLoginActivity.class);
                    intent.putExtra("from_source", getFrom("register_success"));
                    intent.putExtra("username", email);
                    intent.putExtra("password", password);
                    startActivity(intent);
                    finish();
                } else if (result == 50030) {
                    mEmailLayout.setError(getString(R.string.register_username_registered_tips));
                } else if (result == 40003 || result == 40004) {
                    // 40003 reveals the captcha for the first time and 40004 keeps it shown. Both
                    // load a new image, which replaces the token in the tag for the next attempt.
                    findViewById(R.id.img_captcha_container).setVisibility(View.VISIBLE);
                    mImgCaptchaLayout.setError(getString(result == 40003 ? R.string.register_need_captcha_tips
                            : R.string.register_incorrect_captcha_tips));
                    mImgCaptchaInput.requestFocus();
                    // posted, so that the image just shown has its size
                    mImgCaptcha.post(UserRegisterActivity1.this::requestImageCaptcha);
                } else {
                    // -1 means the server was not reached. Otherwise the server's message is
                    // shown, or the generic text formatted with the code when the message is
                    // empty; for example, code 500 with an empty message shows common_error_tips
                    // with 500.
                    ToastUtils.showToast(UserRegisterActivity1.this, result == -1 ? getString(R.string.network_failed_tips)
                            : TextUtils.isEmpty(errorMsg) ? getString(R.string.common_error_tips, result) : errorMsg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    /** A new captcha image; its token goes on the image, under the image's id. */
    private void requestImageCaptcha() {
        // Sends the view's current pixel size and captcha type 4. The result comes back on the
        // main thread, because AccountManager posts it there.
        AccountManager.getInstance().requestCaptcha(4, mImgCaptcha.getWidth(), mImgCaptcha.getHeight(), result -> {
            // The answer arrives after a network round trip, and the activity may be gone by then.
            // Glide.with refuses a destroyed activity.
            if (isDestroyed()) {
                return;
            }
            // A reply without a token or image URL counts as failure. A null reply means no
            // answer; otherwise the server message is shown, or the generic text with the code.
            if (result == null || TextUtils.isEmpty(result.token) || TextUtils.isEmpty(result.imageUrl)) {
                ToastUtils.showToast(this, result == null ? getString(R.string.network_failed_tips) : TextUtils.isEmpty(result.message)
                        ? getString(R.string.common_error_tips, result.code) : result.message, Toast.LENGTH_SHORT);
                return;
            }
            // Keyed by the image's own id so it cannot clash with other tags; register reads it
            // under the same key.
            mImgCaptcha.setTag(R.id.img_captcha, result.token);
            Glide.with(this).load(Uri.parse(result.imageUrl)).into(mImgCaptcha);
        });
    }

    /**
     * Appends this screen and the suffix to the incoming trail. With from_source "main" and suffix
     * "login_link" it gives "main/UserRegisterActivity1/login_link"; without a from_source it
     * gives just "UserRegisterActivity1/login_link".
     */
    private String getFrom(String suffix) {
        String from = getIntent().getStringExtra("from_source");
        return (TextUtils.isEmpty(from) ? "" : from + "/") + "UserRegisterActivity1/" + suffix;
    }
}
