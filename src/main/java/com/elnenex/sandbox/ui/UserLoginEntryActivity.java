/*
 * Login chooser screen offering phone one-key, WeChat and QQ sign-in, a link to another login
 * screen, and an agreement dialog. All three buttons go through onLoginActionClicked, which
 * requires the agreement checkbox before dispatchLoginAction starts a flow. WeChat results come
 * back as a non-exported broadcast that is filtered by action and state, deduplicated, and guarded
 * by mWeChatAuthHandled. QQ results arrive in mQQLoginListener by way of onActivityResult. Both
 * end in thirdPartyLogin, which shows a progress dialog, tracks analytics and calls
 * AccountManager.loginThirdParty. The screen closes with RESULT_OK when an EmptyHolder event
 * arrives over EventBus, and onDestroy undoes the EventBus, environment-listener and receiver
 * registrations made in onCreate.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.onekeylogin.IOneKeyLoginProvider;
import com.elnenex.sandbox.onekeylogin.OneKeyLoginManager;
import com.elnenex.sandbox.onekeylogin.ui.OneKeyLoginActivity;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.data.EmptyHolder;
import com.elnenex.sandbox.util.ToastUtils;
import com.elnenex.sandbox.widget.DownloadProgressButton;
import com.elnenex.sandbox.widget.X8Dialog;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 *  第三方/多方式登录入口（选择方式页面）
 */
public class UserLoginEntryActivity extends AppCompatActivity implements View.OnClickListener {
    private static final String TAG = "UserLoginEntryActivity";

    /**
     * Sent as the state of the WeChat auth request and compared in the receiver, so results
     * belonging to other requests are dropped.
     */
    private static final String WX_AUTH_STATE = "UserLoginEntry";

    /**
     * Request code for the one-key login screen. onActivityResult does not branch on it and hands
     * every result to the Tencent SDK.
     */
    private static final int REQUEST_CODE_ONE_KEY = 1001;

    private static final int LOGIN_ACTION_PHONE = 1;
    private static final int LOGIN_ACTION_WECHAT = 2;
    private static final int LOGIN_ACTION_QQ = 3;

    /**
     * Static, so it is shared by every instance in the process: an auth code that arrives twice,
     * or reaches two live instances, is processed only once. Codes are added before the
     * mWeChatAuthHandled check, so a code is recorded even when that check then ignores it.
     */
    private static final Set<String> sHandledWxCodes = new HashSet<>();

    private Toolbar mToolbar;
    private CheckBox mAgreementBox;
    private TextView mAgreementText;
    private TextView mOtherLoginLink;

    private ProgressDialog mLoadingDlg;

    private IWXAPI mIWXAPI;
    private Tencent mTencent;

    /**
     * Reset at the start of each WeChat attempt and set on the first accepted code, so further
     * broadcasts in the same attempt are ignored. It is not set on failure, so a later code in the
     * same attempt can still be accepted.
     */
    private boolean mWeChatAuthHandled = false;

    /**
     * runOnUiThread posts the refresh to the main thread when the callback comes from another
     * thread, and runs it at once when already on the main thread.
     */
    private final IOneKeyLoginProvider.OnEnvOkListener mEnvOkListener = new IOneKeyLoginProvider.OnEnvOkListener() {
        @Override
        public void onEnvOk() {
            // 环境检测完成后刷新手机号登录按钮
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updatePhoneButtonVisibility();
                }
            });
        }
    };

    private final BroadcastReceiver mWeChatAuthReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }

            if (!"wechat.auth.result".equals(intent.getAction())) {
                return;
            }

            String returnedState = intent.getStringExtra("state");

            if (!WX_AUTH_STATE.equals(returnedState)) {
                return;
            }

            // A missing err_code defaults to -1, which is treated as a failure and, not being the
            // cancel code, shows the failure toast.
            int errCode = intent.getIntExtra("err_code", -1);
            String authCode = intent.getStringExtra("auth_code");

            // 防重复处理同一个 code（静态集合是为了进程内去重）
            if (!TextUtils.isEmpty(authCode)) {
                synchronized (sHandledWxCodes) {
                    if (!sHandledWxCodes.add(authCode)) {
                        return;
                    }
                }
            }

            if (mWeChatAuthHandled) {
                return;
            }

            // Only a zero error code with a non-empty auth code starts the server login. The code
            // is sent as the "code" entry of the extra map.
            if (errCode == 0 && !TextUtils.isEmpty(authCode)) {
                mWeChatAuthHandled = true;
                Map<String, String> extra = new HashMap<>();
                extra.put("code", authCode);
                thirdPartyLogin("wechat", extra);
            } else {
                // 用户取消不弹提示
                if (errCode != BaseResp.ErrCode.ERR_USER_CANCEL) {
                    ToastUtils.showResToast(UserLoginEntryActivity.this, R.string.third_login_failed_tips, Toast.LENGTH_SHORT);
                }
            }
        }
    };

    /**
     * Receives QQ login results forwarded from onActivityResult. A non-JSONObject response fails
     * the cast and lands in the catch block, which shows the generic failure toast. A ret other
     * than 0 (missing means -1), or an empty token or openid, shows the server's msg if present
     * and otherwise the generic text.
     */
    private final IUiListener mQQLoginListener = new IUiListener() {
        @Override
        public void onComplete(Object response) {
            try {
                JSONObject json = (JSONObject) response;

                int ret = json.optInt("ret", -1);
                String accessToken = json.optString("access_token", "");
                String openId = json.optString("openid", "");

                if (ret != 0 || TextUtils.isEmpty(accessToken) || TextUtils.isEmpty(openId)) {
                    String msg = json.optString("msg", "");
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.third_login_failed_tips);
                    }
                    ToastUtils.showToast(UserLoginEntryActivity.this, msg, Toast.LENGTH_SHORT);
                    return;
                }

                // 保存 token 与 openid 到 Tencent 实例
                if (mTencent != null) {
                    // The token is stored with a null expiry. On success the openid and token are
                    // sent on as the QQ login's extra map.
                    mTencent.setAccessToken(accessToken, null);
                    mTencent.setOpenId(openId);
                }

                Map<String, String> extra = new HashMap<>();
                extra.put("openid", openId);
                extra.put("access_token", accessToken);
                thirdPartyLogin("qq", extra);
            } catch (Throwable e) {
                e.printStackTrace();
                ToastUtils.showResToast(UserLoginEntryActivity.this, R.string.third_login_failed_tips, Toast.LENGTH_SHORT);
            }
        }

        @Override
        public void onError(UiError uiError) {
            ToastUtils.showResToast(UserLoginEntryActivity.this, R.string.third_login_failed_tips, Toast.LENGTH_SHORT);
        }

        @Override
        public void onCancel() {
            // 用户取消不弹提示
        }

        @Override
        public void onWarning(int i) {
            // no-op
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_entry);
        // Registered first so that an EmptyHolder event posted during setup can already close the
        // screen.
        EventBus.getDefault().register(this);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(R.string.user_login_title);

        setupViews();

        // 注册微信授权结果广播
        registerWeChatAuthReceiver();

        // 初始化账号管理并监听一键登录环境
        try {
            // init runs before updatePhoneButtonVisibility queries phone-login availability.
            // Failures are only logged, so the screen still opens.
            AccountManager.getInstance().init();
            OneKeyLoginManager.getInstance().addEnvOkListener(mEnvOkListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        updatePhoneButtonVisibility();

        Map<String, String> extra = new HashMap<>();
        // With a "from_source" extra of "Home", this records "Home/UserLoginEntryActivity/".
        extra.put("from", getFrom(""));
        AnalyticsManager.getInstance().track("login_entry_page_show", extra);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Dismissing here stops a still-showing progress dialog from leaking its window once the
        // activity is destroyed.
        dismissLoadingDlg();
        try {
            EventBus.getDefault().unregister(this);
        } catch (Throwable t) {
            t.printStackTrace();
        }
        try {
            OneKeyLoginManager.getInstance().removeEnvOkListener(mEnvOkListener);
        } catch (Throwable t) {
            t.printStackTrace();
        }

        // 取消注册微信广播
        unregisterWeChatAuthReceiver();
    }

    @Override
    public void setTitle(CharSequence title) {
        // A null check, because a title may be set when no support action bar is present.
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle(title);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed()    ;
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_wechat) {
            onLoginActionClicked(LOGIN_ACTION_WECHAT);

        } else if (id == R.id.btn_qq) {
            onLoginActionClicked(LOGIN_ACTION_QQ);

        } else if (id == R.id.btn_phone) {
            onLoginActionClicked(LOGIN_ACTION_PHONE);

        } else if (v == mOtherLoginLink) {
            Intent intent = new Intent(UserLoginEntryActivity.this, UserLoginActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            startActivity(intent);

        } else if (v == mAgreementText) {
            showInfoEulaDlg();

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // QQ 登录结果交给 Tencent 处理
        try {
            // Every result, including the one-key login screen's, is passed to the SDK together
            // with the QQ listener. Exceptions are only logged.
            Tencent.onActivityResultData(requestCode, resultCode, data, mQQLoginListener);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Any EmptyHolder event, delivered on the main thread, closes this screen with RESULT_OK.
     * Neither success path in this class calls finish itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EmptyHolder holder){
        //登录成功，自动返回到被登录页面
        setResult(Activity.RESULT_OK);
        finish();
    }

    // ==== private ====

    private void setupViews() {
        findViewById(R.id.btn_wechat).setOnClickListener(this);
        findViewById(R.id.btn_qq).setOnClickListener(this);
        findViewById(R.id.btn_phone).setOnClickListener(this);

        mAgreementBox = (CheckBox) findViewById(R.id.checkbox);
        mAgreementText = (TextView)findViewById(R.id.eula);
        // The agreement string resource is filled with two page arguments and rendered as HTML. A
        // tap anywhere on the text opens showInfoEulaDlg.
        mAgreementText.setText(Html.fromHtml(getString(R.string.register_service_agreement, "https://app.example/?p=1036", "https://app.example/?p=1038")));
        mAgreementText.setOnClickListener(this);

        mOtherLoginLink = (TextView)findViewById(R.id.tv_other_login);
        mOtherLoginLink.setOnClickListener(this);
        // Sets the underline flag so the link text looks like a link.
        mOtherLoginLink.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
    }

    private void showInfoEulaDlg() {
        final X8Dialog dialog = new X8Dialog(this);
        dialog.setTitle(R.string.dialog_title_eula);
        String name = getString(R.string.app_name);
        dialog.setMessage(Html.fromHtml(getString(R.string.dialog_msg_eula, name, name, "https://app.example/?p=1036", "https://app.example/?p=1038")));
        dialog.setRightButton(R.string.dialog_button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * The button label is always reset, and the button is shown only when AccountManager reports
     * phone login as available, otherwise GONE. This runs from onCreate and again whenever the
     * one-key environment check finishes.
     */
    private void updatePhoneButtonVisibility() {
        try {
            DownloadProgressButton phoneButton = (DownloadProgressButton) findViewById(R.id.btn_phone);
            if (phoneButton != null) {
                phoneButton.setCurrentText(getString(R.string.login_phone_btn));
                boolean show = AccountManager.getInstance().isPhoneLoginAvailable();

                phoneButton.setVisibility(show ? View.VISIBLE : View.GONE);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * The agreement checkbox gates all three login methods. An unchecked box shows a tip and
     * starts nothing.
     */
    private void onLoginActionClicked(int action) {
        if (!mAgreementBox.isChecked()) {
            ToastUtils.showResToast(this, R.string.register_eula_not_checked_tips, Toast.LENGTH_SHORT);
            return;
        }
        dispatchLoginAction(action);
    }

    private void dispatchLoginAction(int action) {
        switch (action) {
            case LOGIN_ACTION_PHONE:
                startOneKeyLogin();
                break;

            case LOGIN_ACTION_WECHAT:
                startWeChatLogin();
                break;

            case LOGIN_ACTION_QQ:
                startQQLogin();
                break;
        }
    }

    private void startOneKeyLogin() {
        try {
            Intent intent = new Intent(UserLoginEntryActivity.this, OneKeyLoginActivity.class);
            if (getIntent() != null && getIntent().getExtras() != null) {
                intent.putExtras(getIntent().getExtras());
            }
            intent.putExtra("from_source", getFrom("one_key"));
            startActivityForResult(intent, REQUEST_CODE_ONE_KEY);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Clears the handled flag for the new attempt, then creates and registers the API object only
     * once. sendReq returning true only means the request was handed off; the result arrives later
     * through mWeChatAuthReceiver.
     */
    private void startWeChatLogin() {
        mWeChatAuthHandled = false;

        try {
            if (mIWXAPI == null) {
                mIWXAPI = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", true);
                mIWXAPI.registerApp("YOUR_WECHAT_APP_ID");
            }

            if (!mIWXAPI.isWXAppInstalled()) {
                ToastUtils.showResToast(this, R.string.wx_not_installed_tips, Toast.LENGTH_SHORT);
                return;
            }

            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo";
            req.state = WX_AUTH_STATE;
            boolean ok = mIWXAPI.sendReq(req);
            if (!ok) {
                ToastUtils.showResToast(this, R.string.third_login_failed_tips, Toast.LENGTH_SHORT);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.showResToast(this, R.string.third_login_failed_tips, Toast.LENGTH_SHORT);
        }
    }

    /**
     * The install check comes first, so a missing QQ app shows its own tip before any SDK object
     * is created. Tencent is created lazily, and login with scope "all" reports back through
     * mQQLoginListener.
     */
    private void startQQLogin() {
        try {
            if (!isQQInstalled()) {
                ToastUtils.showResToast(this, R.string.qq_not_installed_tips, Toast.LENGTH_SHORT);
                return;
            }

            if (mTencent == null) {
                mTencent = Tencent.createInstance("YOUR_QQ_APP_ID", getApplicationContext());
            }

            mTencent.login(this, "all", mQQLoginListener);
        } catch (Throwable e) {
            e.printStackTrace();
            ToastUtils.showResToast(this, R.string.third_login_failed_tips, Toast.LENGTH_SHORT);
        }
    }

    private boolean isQQInstalled() {
        try {
            // A missing package makes getPackageInfo throw, and any throwable here counts as not
            // installed.
            this.getPackageManager().getPackageInfo("com.tencent.mobileqq", 0);
            return true;
        } catch (Throwable e) {
            return false;
        }
    }

    private void registerWeChatAuthReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("wechat.auth.result");
            // Registered as not exported, so other apps cannot deliver to it. ContextCompat
            // applies the flag across API levels, and a failed registration is only logged.
            ContextCompat.registerReceiver(this, mWeChatAuthReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    private void unregisterWeChatAuthReceiver() {
        try {
            // unregisterReceiver throws if the receiver was never registered, for example when
            // registration failed, so the exception is swallowed.
            unregisterReceiver(mWeChatAuthReceiver);
        } catch (Throwable e) {

        }
    }

    /**
     * Shows the progress dialog and records a "login_third_party" event with the provider name
     * before the server call. The callback always dismisses the dialog. If the activity is
     * finishing or destroyed it stops there, so nothing touches a dead screen.
     */
    private void thirdPartyLogin(String provider, Map<String, String> extra) {
        showLoadingDlg();

        Map<String, String> analytics = new HashMap<>();
        analytics.put("provider", provider);
        analytics.put("from", getFrom(""));
        AnalyticsManager.getInstance().track("login_third_party", analytics);

        AccountManager.getInstance().loginThirdParty(provider, extra, new AccountManager.LoginCallback() {
            @Override
            public void onLoginResult(ServerApi.ApiResponse response) {
                if (isFinishing() || isDestroyed()) {
                    dismissLoadingDlg();
                    return;
                }
                dismissLoadingDlg();

                // A null response is treated as a network failure.
                if (response == null) {
                    ToastUtils.showResToast(UserLoginEntryActivity.this, R.string.network_failed_tips, Toast.LENGTH_SHORT);
                    return;
                }

                // On code 200 the user info is refreshed and a dismiss event is tracked, but this
                // screen stays open until onLoginEvent fires.
                if (response.code == 200) {
                    AccountManager.getInstance().refreshUserInfo();

                    Map<String, String> params = new HashMap<>();
                    params.put("reason", "login_success");
                    params.put("from", getFrom(""));
                    AnalyticsManager.getInstance().track("login_entry_page_dismiss", params);

                } else {
                    String msg = response.message;
                    if (TextUtils.isEmpty(msg)) {
                        // With no server message, the code is formatted into a generic error
                        // string, for example 500.
                        msg = getString(R.string.common_error_tips, response.code);
                    }
                    ToastUtils.showToast(UserLoginEntryActivity.this, msg, Toast.LENGTH_SHORT);
                }
            }
        });
    }

    private void showLoadingDlg() {
        try {
            // An indeterminate dialog that the user can cancel. Only the most recent dialog is
            // kept in mLoadingDlg, and a failure to show it is ignored.
            mLoadingDlg = ProgressDialog.show(this, "", getString(R.string.dialog_msg_op_pending), true, true);
        } catch (Throwable e) {

        }
    }

    private void dismissLoadingDlg() {
        try {
            if (mLoadingDlg != null) {
                mLoadingDlg.dismiss();
            }
        } catch (Throwable e) {

        }
    }

    /**
     * Builds "<from_source>/UserLoginEntryActivity/<extra>", leaving out the first part when that
     * extra is missing or empty. For example, no from_source and "one_key" gives
     * "UserLoginEntryActivity/one_key".
     */
    private String getFrom(String extra) {
        StringBuilder sb = new StringBuilder();
        if (getIntent() != null) {
            String from = getIntent().getStringExtra("from_source");
            if (!TextUtils.isEmpty(from)) {
                sb.append(from).append("/");
            }
        }
        sb.append(TAG).append("/").append(extra);
        return sb.toString();
    }
}
