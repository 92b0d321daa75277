/*
 * Runs the second registration screen. The user enters a username, a password twice and an
 * optional invitation code, ticks the agreement box, and the account is registered through
 * AccountManager. An image captcha stays hidden until the server asks for one. A successful
 * registration moves on to the login screen with the credentials filled in. mExitReason holds the
 * code of the last server reply so that the dismiss analytics can report it. The page also closes
 * when an EmptyHolder event arrives on the EventBus, which is registered in onCreate and
 * unregistered in onDestroy.
 */
package com.elnenex.sandbox.ui;

import android.app.ProgressDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.blankj.utilcode.util.KeyboardUtils;
import com.bumptech.glide.Glide;
import com.google.android.material.textfield.TextInputLayout;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.data.EmptyHolder;
import com.elnenex.sandbox.util.MiscHelper;
import com.elnenex.sandbox.util.ToastUtils;
import com.elnenex.sandbox.widget.DownloadProgressButton;
import com.elnenex.sandbox.widget.X8Dialog;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class UserRegisterActivity2 extends AppCompatActivity implements View.OnClickListener {

    private Toolbar mToolbar;

    private TextInputLayout mUsernameLayout;
    private AppCompatEditText mUsernameInput;
    private TextInputLayout mPasswordLayout;
    private AppCompatEditText mPasswordInput;
    private TextInputLayout mPasswordLayout2;
    private AppCompatEditText mPasswordInput2;

    private TextInputLayout mImgCaptchaLayout;
    private AppCompatEditText mImgCaptchaInput;
    private ImageView mImgCaptcha;

    private TextInputLayout mInvitationCodeLayout;
    private AppCompatEditText mInvitationCodeInput;

    private CheckBox mEulaBox;
    private TextView mEulaText;
    private DownloadProgressButton mRegisterButton;
    private TextView mLoginLink;
    private TextView mRegisterLink;

    private ProgressDialog mLoadingDlg;

    /**
     * Starts false, so the captcha checks in onClick are skipped. It becomes true only after the
     * server replies 40003, and it never goes back to false while the page is alive.
     */
    private boolean mNeedCaptcha;

    /**
     * Last server outcome, such as "register_40004" or "request_image_captcha_-1". It stays "none"
     * if no request has finished, and onBackPressed reports it.
     */
    private String mExitReason = "none";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register2);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // setSupportActionBar has just run, so the action bar exists for this call and for the
        // setTitle override called next.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.user_register_title);

        setupViews();
        EventBus.getDefault().register(this);

        // Records that the page was shown, tagged with the navigation path built by getFrom.
        Map<String, String> parms = new HashMap<>();
        parms.put("from", getFrom(""));
        AnalyticsManager.getInstance().track("register_page2_show", parms);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The clipboard is read only when the invitation field is empty, so a code the user has
        // typed is never replaced.
        CharSequence content = mInvitationCodeInput.getText();
        if (content == null || content.length() == 0) {
            mInvitationCodeInput.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again after the one-second delay because the user may have typed a
                    // code in the meantime.
                    if (mInvitationCodeInput.length() == 0) {
                        mInvitationCodeInput.setText(getInvitationCode());
                    }
                }
            }, 1000);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // The dismiss event is tracked after the default back handling, with the last server
        // outcome attached.
        super.onBackPressed();

        Map<String, String> parms = new HashMap<>();
        parms.put("reason", "user_cancelled");
        parms.put("exit_value", mExitReason);
        parms.put("from", getFrom(""));
        AnalyticsManager.getInstance().track("register_page2_dismiss", parms);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void setTitle(CharSequence title) {
        // Routes every title change, including setTitle(int) from onCreate, to the support action
        // bar, which must already be installed.
        getSupportActionBar().setTitle(title);
    }

    /**
     * Builds a slash-separated path for analytics and for child screens. With from_source "Home"
     * and suffix "login_link" it gives "Home/UserRegisterActivity2/login_link". Without the extra
     * and with an empty suffix it gives "UserRegisterActivity2/".
     */
    private String getFrom(String suffix) {
        StringBuilder from = new StringBuilder();
        if (getIntent() != null) {
            String fromSource = getIntent().getStringExtra("from_source");
            if (!TextUtils.isEmpty(fromSource)) {
                from.append(fromSource);
                from.append("/");
            }
        }
        from.append("UserRegisterActivity2");
        from.append("/");
        from.append(suffix);
        return from.toString();
    }

    private void setupViews() {
        mUsernameLayout = findViewById(R.id.username_layout);
        mUsernameInput = findViewById(R.id.username_input);
        // Each field clears its own error message as soon as its text changes. These watchers on
        // the other fields follow the same pattern.
        mUsernameInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mUsernameLayout.setErrorEnabled(false);
            }
        });
        mPasswordLayout = findViewById(R.id.password_layout);
        mPasswordInput = findViewById(R.id.password_input);
        mPasswordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPasswordLayout.setErrorEnabled(false);
            }
        });
        mPasswordLayout2 = findViewById(R.id.password_layout2);
        mPasswordInput2 = findViewById(R.id.password_input2);
        mPasswordInput2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mPasswordLayout2.setErrorEnabled(false);
            }
        });
        mImgCaptchaLayout = findViewById(R.id.img_captcha_layout);
        mImgCaptchaInput = findViewById(R.id.img_captcha_input);
        // no suggestion
        mImgCaptchaInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        mImgCaptchaInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                mImgCaptchaLayout.setErrorEnabled(false);
            }
        });
        mImgCaptcha = findViewById(R.id.img_captcha);
        mImgCaptcha.setOnClickListener(this);
        // The captcha row starts hidden. It is shown only when the register reply asks for a
        // captcha.
        findViewById(R.id.img_captcha_container).setVisibility(View.GONE);
        mInvitationCodeLayout = findViewById(R.id.invitation_code_layout);
        mInvitationCodeInput = findViewById(R.id.invitation_code_input);
        // no suggestion
        mInvitationCodeInput.setInputType(InputType.TYPE_CLASS_TEXT
                | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
        // Invitation text is forced to upper case and cut to 8 characters, which matches the
        // clipboard pattern used in getInvitationCode.
        mInvitationCodeInput.setFilters(new InputFilter[]{
                new InputFilter.AllCaps(),
                new InputFilter.LengthFilter(8)
        });
        if (MiscHelper.shouldHideInvitation(this)) {
            mInvitationCodeLayout.setVisibility(View.GONE);
        }
        mEulaBox = findViewById(R.id.checkbox);
        mEulaText = findViewById(R.id.eula);
        mEulaText.setOnClickListener(this);
        String agreement = "https://app.example/?p=1036";
        String privacy = "https://app.example/?p=1038";
        // The agreement and privacy page addresses are placed into the HTML string resource shown
        // beside the checkbox.
        mEulaText.setText(Html.fromHtml(getString(R.string.register_service_agreement, agreement, privacy)));
        mRegisterButton = findViewById(R.id.register);
        mRegisterButton.setCurrentText(getString(R.string.user_register_title));
        mRegisterButton.setOnClickListener(this);
        mLoginLink = findViewById(R.id.login_link);
        // setFlags replaces every paint flag with just the underline flag.
        mLoginLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mLoginLink.setOnClickListener(this);
        mRegisterLink = findViewById(R.id.register_link);
        mRegisterLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        mRegisterLink.setOnClickListener(this);
    }

    /**
     * Asks AccountManager for a captcha image sized to the view's current width and height, so the
     * view should already be laid out. On success the token is stored as a tag on the view, keyed
     * by its own id; onClick later reads it back from there. Glide then loads the image into the
     * view.
     */
    private void requestImageCaptcha(final ImageView imageView) {
        AccountManager.getInstance().requestCaptcha(4, imageView.getWidth(), imageView.getHeight(), new AccountManager.CaptchaCallback() {
            @Override
            public void onResult(ServerApi.CaptchaResponse result) {
                // The page may be gone by the time the answer arrives; there is nothing to show it in.
                if (isDestroyed()) {
                    return;
                }
                // A null reply counts as a network failure and is recorded as code -1.
                if (result == null) {
                    mExitReason = "request_image_captcha_-1";
                } else {
                    mExitReason = "request_image_captcha_" + result.code;
                }
                if (result == null) {
                    ToastUtils.showResToast(UserRegisterActivity2.this, R.string.network_failed_tips, Toast.LENGTH_SHORT);
                    return;
                }
                // The reply is usable only with both a token and an image address. Otherwise the
                // server message is shown, or a generic error with the code, and the old token
                // stays on the view.
                if (TextUtils.isEmpty(result.token) || TextUtils.isEmpty(result.imageUrl)) {
                    if (!TextUtils.isEmpty(result.message)) {
                        ToastUtils.showToast(UserRegisterActivity2.this, result.message, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showToast(UserRegisterActivity2.this, getString(R.string.common_error_tips, result.code), Toast.LENGTH_SHORT);
                    }
                    return;
                }
                imageView.setTag(imageView.getId(), result.token);
                Glide.with(UserRegisterActivity2.this).load(Uri.parse(result.imageUrl)).into(imageView);
            }
        });
        // The image is disabled for one second, so rapid taps cannot fire a burst of captcha
        // requests. The answer may still be pending when it is enabled again.
        imageView.setEnabled(false);
        imageView.postDelayed(new Runnable() {
            @Override
            public void run() {
                imageView.setEnabled(true);
            }
        }, 1000);
    }

    @Override
    public void onClick(View view) {
        if (view == mImgCaptcha) {
            requestImageCaptcha(mImgCaptcha);
        } else if (view == mEulaText) {
            showEulaDlg();
        } else if (view == mLoginLink) {
            // SINGLE_TOP with REORDER_TO_FRONT brings an existing login screen forward instead of
            // stacking a new one.
            Intent intent = new Intent(this, UserLoginActivity.class);
            intent.putExtra("from_source", getFrom("login_link"));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (view == mRegisterLink) {
            Intent intent = new Intent(this, UserRegisterActivity1.class);
            intent.putExtra("from_source", getFrom("register_link"));
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);
        } else if (view == mRegisterButton) {
            // Checks run in a fixed order and stop at the first failure: agreement, username,
            // password length, password match, then captcha. The first failing field gets the
            // error and the focus.
            if (!mEulaBox.isChecked()) {
                ToastUtils.showResToast(this, R.string.register_eula_not_checked_tips, Toast.LENGTH_SHORT);
                return;
            }

            String username = mUsernameInput.getText().toString().trim();
            if (!MiscHelper.isValidUsername(username)) {
                mUsernameLayout.setErrorEnabled(true);
                mUsernameLayout.setError(getString(R.string.register_invalid_username_tips));
                mUsernameInput.requestFocus();
                return;
            }

            String password = mPasswordInput.getText().toString().trim();
            // Length is counted after trimming. "  abc123  " becomes six characters and passes,
            // and a 17-character password is rejected.
            if (password.length() < 6 || password.length() > 16) {
                mPasswordLayout.setErrorEnabled(true);
                mPasswordLayout.setError(getString(R.string.register_invalid_password_tips));
                mPasswordInput.requestFocus();
                return;
            }

            String password2 = mPasswordInput2.getText().toString().trim();
            if (!password2.equals(password)) {
                mPasswordLayout2.setErrorEnabled(true);
                mPasswordLayout2.setError(getString(R.string.register_password_mismatch_tips));
                mPasswordInput2.requestFocus();
                return;
            }

            // Null until a captcha image has loaded. It is passed to register even when no captcha
            // is required.
            String captchaToken = (String) mImgCaptcha.getTag(mImgCaptcha.getId());
            String captchaContent = mImgCaptchaInput.getText().toString().trim();
            if (mNeedCaptcha) {
                if (TextUtils.isEmpty(captchaToken)) {
                    mImgCaptchaLayout.setErrorEnabled(true);
                    mImgCaptchaLayout.setError(getString(R.string.register_wait_captcha_tips));
                    mImgCaptchaInput.requestFocus();
                    return;
                }
                // Only the length is checked here. The server judges the content and replies 40004
                // if it is wrong.
                if (captchaContent.length() != 4) {
                    mImgCaptchaLayout.setErrorEnabled(true);
                    mImgCaptchaLayout.setError(getString(R.string.register_invalid_captcha_tips));
                    mImgCaptchaInput.requestFocus();
                    return;
                }
            }
            String invitationCode = mInvitationCodeInput.getText().toString().trim();

            // This screen collects no e-mail, so an empty string is always sent.
            String email = "";
            register(3, username, password, email, captchaToken, captchaContent, invitationCode);
            KeyboardUtils.hideSoftInput(this);
        }
    }

    /**
     * Shows the agreement and privacy text in a single-button dialog. The app name fills two
     * placeholders and the page addresses fill the others; the return value is always true.
     */
    private boolean showEulaDlg() {
        final X8Dialog dialog = new X8Dialog(this);
        dialog.setTitle(R.string.dialog_title_eula);
        String appName = getString(R.string.app_name);
        String agreement = "https://app.example/?p=1036";
        String privacy = "https://app.example/?p=1038";
        dialog.setMessage(Html.fromHtml(getString(R.string.dialog_msg_eula, appName, appName, agreement, privacy)));
        dialog.setRightButton(R.string.dialog_button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
        return true;
    }

    /**
     * Shows a blocking progress dialog and sends the registration. The callback closes the dialog,
     * records the result code in mExitReason and branches on that code. Every other code shows the
     * server message or a generic error.
     */
    private void register(int type, String username, String password, String email, String captchaToken, String captchaContent, final String invitationCode) {
        showLoadingDlg();
        AccountManager.getInstance().register(type, username, password, email, captchaToken, captchaContent, new AccountManager.RegisterCallback() {
            @Override
            public void onResult(int result, String errorMsg) {
                mExitReason = "register_" + result;
                dismissLoadingDlg();

                // -1 is the network-failure code, as in requestImageCaptcha.
                if (result == -1) {
                    ToastUtils.showResToast(UserRegisterActivity2.this, R.string.network_failed_tips, Toast.LENGTH_SHORT);
                } else if (result == 200) {
                    // Username and password are the values that were sent, not what the inputs
                    // hold when the result arrives.
                    Intent intent = new Intent(UserRegisterActivity2.this, UserLoginActivity.class);
                    intent.putExtra("from_source", getFrom("register_success"));
                    intent.putExtra("username", username);
                    intent.putExtra("password", password);
                    intent.putExtra("invitation_code", invitationCode);
                    intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
                    startActivity(intent);
                    Map<String, String> parms = new HashMap<>();
                    parms.put("reason", "register_success");
                    parms.put("from", getFrom(""));
                    parms.put("invitation_code", TextUtils.isEmpty(invitationCode) ? "none" : invitationCode);
                    AnalyticsManager.getInstance().track("register_page2_dismiss", parms);

                    // The page finishes so that back from the login screen does not return to a
                    // completed form.
                    finish();
                } else if (result == 40003) {
                    // Reveals the captcha row, which stays visible from then on, and marks the
                    // captcha as required for later submits.
                    mNeedCaptcha = true;
                    findViewById(R.id.img_captcha_container).setVisibility(View.VISIBLE);
                    mImgCaptchaLayout.setErrorEnabled(true);
                    mImgCaptchaLayout.setError(getString(R.string.register_need_captcha_tips));
                    mImgCaptchaInput.requestFocus();
                    // The request is posted because the row was just made visible. Posting gives
                    // the image view a chance to be laid out, since its width and height go into
                    // the request.
                    mImgCaptcha.post(new Runnable() {
                        @Override
                        public void run() {
                            requestImageCaptcha(mImgCaptcha);
                        }
                    });
                } else if (result == 50030) {
                    mUsernameLayout.setErrorEnabled(true);
                    mUsernameLayout.setError(getString(R.string.register_username_registered_tips));
                    mUsernameInput.requestFocus();
                } else if (result >= 50031 && result <= 50036) {
                    mUsernameLayout.setErrorEnabled(true);
                    mUsernameLayout.setError(getString(R.string.register_invalid_username_tips));
                    mUsernameInput.requestFocus();
                } else if (result == 40004) {
                    mImgCaptchaLayout.setErrorEnabled(true);
                    mImgCaptchaLayout.setError(getString(R.string.register_incorrect_captcha_tips));
                    mImgCaptchaInput.requestFocus();
                    // A wrong answer also fetches a new image, and the new token replaces the old
                    // tag once it arrives.
                    requestImageCaptcha(mImgCaptcha);
                } else {
                    if (!TextUtils.isEmpty(errorMsg)) {
                        ToastUtils.showToast(UserRegisterActivity2.this, errorMsg, Toast.LENGTH_SHORT);
                    } else {
                        ToastUtils.showToast(UserRegisterActivity2.this, getString(R.string.common_error_tips, result), Toast.LENGTH_SHORT);
                    }
                }
            }
        });
    }

    private void showLoadingDlg() {
        // Indeterminate and cancelable. Cancelling only hides the dialog; the request keeps
        // running and its callback still runs.
        mLoadingDlg = ProgressDialog.show(this, "", getString(R.string.dialog_msg_op_pending), true, true);
    }

    private void dismissLoadingDlg() {
        // Guards against a dismiss before any dialog was shown.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
        }
    }

    /**
     * Returns the first clipboard item only if it is exactly 8 upper-case letters or digits, for
     * example "AB12CD34"; anything else yields "". Any exception, such as a clip item with no
     * text, is printed and also yields "".
     */
    private String getInvitationCode() {
        try {
            String invitation = "";
            ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            if (!clipboardManager.hasPrimaryClip()) {
                return invitation;
            }
            ClipData clipData = clipboardManager.getPrimaryClip();
            if (clipData == null) {
                return invitation;
            }
            invitation = clipData.getItemAt(0).getText().toString();
            boolean isValid = Pattern.compile("^[A-Z0-9]{8}$").matcher(invitation).matches();
            if (isValid) {
                return invitation;
            }
        } catch (Throwable t) {
            t.printStackTrace();
        }
        return "";
    }

    /**
     * Delivered on the main thread. Any EmptyHolder posted while this page is registered logs a
     * login-success dismiss and closes the page.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EmptyHolder holder) {
        Map<String, String> parms = new HashMap<>();
        parms.put("reason", "login_success");
        parms.put("from", getFrom(""));
        AnalyticsManager.getInstance().track("register_page2_dismiss", parms);

        finish();
    }
}
