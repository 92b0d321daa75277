/*
 * Signs a user in through AccountManager and closes once the follow-up profile read reports back.
 * onClick either opens registration, or validates the fields and calls login with the invitation
 * code from the intent. A 200 response triggers refreshUserInfo, and the EmptyHolder event that
 * follows on the EventBus sets RESULT_OK and finishes the page. Extras prefill the fields both at
 * creation and when a new intent reaches the running page.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.textfield.TextInputLayout;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.data.EmptyHolder;
import com.elnenex.sandbox.util.ToastUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Sign-in with username (or email) and password (extras username, password, invitation_code fill it in, as the
 * registration hands them on). On success the profile is read and the page closes on EmptyHolder.
 */
public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener {
    private TextInputLayout mUsernameLayout;
    private AppCompatEditText mUsernameInput;
    private TextInputLayout mPasswordLayout;
    private AppCompatEditText mPasswordInput;
    private ProgressDialog mLoadingDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle(R.string.user_login_title);
        mUsernameLayout = (TextInputLayout) findViewById(R.id.username_layout);
        mUsernameInput = (AppCompatEditText) findViewById(R.id.username_input);
        mPasswordLayout = (TextInputLayout) findViewById(R.id.password_layout);
        mPasswordInput = (AppCompatEditText) findViewById(R.id.password_input);
        findViewById(R.id.login).setOnClickListener(this);
        findViewById(R.id.register_link).setOnClickListener(this);
        fill(getIntent());
        // Registered here and unregistered in onDestroy, so the closing event is only received
        // while the page exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent makes later getIntent calls, such as the invitation-code read at login, use
        // the new extras.
        setIntent(intent);
        fill(intent);
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        // A dialog still showing at destroy would leak its window, so it is dismissed here.
        if (mLoadingDlg != null) {
            mLoadingDlg.dismiss();
        }
        super.onDestroy();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void fill(Intent intent) {
        // The password is set only together with a username; an intent without a username leaves
        // both fields as typed.
        if (intent.hasExtra("username")) {
            mUsernameInput.setText(intent.getStringExtra("username"));
            mPasswordInput.setText(intent.getStringExtra("password"));
        }
    }

    @Override
    public void onClick(View view) {
        // Any click that is not on the register link is treated as the login button.
        if (view.getId() == R.id.register_link) {
            Intent intent = new Intent(this, UserRegisterActivity2.class);
            // The source path grows by this page; for example, from_source Menu gives
            // Menu/UserLoginActivity/register_link, and with no source it is just
            // UserLoginActivity/register_link.
            intent.putExtra("from_source", getFrom("register_link"));
            startActivity(intent);
            return;
        }
        String username = mUsernameInput.getText().toString().trim();
        if (username.isEmpty()) {
            mUsernameLayout.setError(getString(R.string.register_invalid_username_tips));
            return;
        }
        // Trimmed before the length check, so the 6 to 16 limit counts characters after outer
        // spaces are removed.
        String password = mPasswordInput.getText().toString().trim();
        if (password.length() < 6 || password.length() > 16) {
            mPasswordLayout.setError(getString(R.string.register_invalid_password_tips));
            return;
        }
        // Earlier errors are cleared only once both fields pass.
        mUsernameLayout.setError(null);
        mPasswordLayout.setError(null);
        // An indeterminate, cancelable progress dialog; the callback dismisses it whatever the
        // result.
        mLoadingDlg = ProgressDialog.show(this, "", getString(R.string.dialog_msg_op_pending), true, true);
        AccountManager.getInstance().login(username, password, getIntent().getStringExtra("invitation_code"), new AccountManager.LoginCallback() {
            @Override
            public void onLoginResult(ServerApi.ApiResponse response) {
                mLoadingDlg.dismiss();
                // A null response is reported as a network failure.
                if (response == null) {
                    ToastUtils.showResToast(UserLoginActivity.this, R.string.network_failed_tips, Toast.LENGTH_SHORT);
                } else if (response.code == 200) {
                    // The page stays open here, and it closes only when onLoginEvent receives the
                    // EmptyHolder.
                    AccountManager.getInstance().refreshUserInfo();
                } else if (response.code == 40002) {
                    // Code 40002 puts the wrong-password error on the password field instead of
                    // showing a toast.
                    mPasswordLayout.setError(getString(R.string.login_incorrect_password_tips));
                } else {
                    // Other codes show the server's message, or, when that message is empty, a
                    // generic text carrying the code.
                    ToastUtils.showToast(UserLoginActivity.this, TextUtils.isEmpty(response.message)
                            ? getString(R.string.common_error_tips, response.code) : response.message, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EmptyHolder holder) {
        setResult(Activity.RESULT_OK);
        finish();
    }

    private String getFrom(String suffix) {
        String from = getIntent().getStringExtra("from_source");
        return (TextUtils.isEmpty(from) ? "" : from + "/") + "UserLoginActivity/" + suffix;
    }
}
