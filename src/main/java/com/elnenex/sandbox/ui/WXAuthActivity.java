/*
 * Runs a WeChat login and hands the authorization code back to the caller as an activity result.
 * onCreate registers a receiver for the in-app "wechat.auth.result" broadcast, then shows a
 * confirm dialog. Confirming sends a SendAuth request through the WeChat OpenSDK, and the
 * broadcast that follows carries err_code and auth_code. Only err_code 0 sets RESULT_OK with the
 * code; every other path finishes without setting a result, so the caller sees RESULT_CANCELED.
 * The receiver lives on the application context, so onDestroy must unregister it.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.widget.X8Dialog;

public class WXAuthActivity extends AppCompatActivity {

    /**
     * Every delivery ends the activity. A broadcast without err_code reads as -1 and, like any
     * non-zero code, leaves the result unset.
     */
    private BroadcastReceiver mResultReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                finish();
            } else {
                String action = intent.getAction();
                if (!"wechat.auth.result".equals(action)) {
                    finish();
                } else {
                    int err_code = intent.getIntExtra("err_code", -1);
                    if (err_code == 0) {
                        Intent result = new Intent();
                        result.putExtra("auth_code", intent.getStringExtra("auth_code"));
                        WXAuthActivity.this.setResult(Activity.RESULT_OK, result);
                    }
                    finish();
                }
            }
        }
    };

    private void registerResultReceiver() {
        try {
            Context context = X8Application.getAppContext();
            IntentFilter filter = new IntentFilter();
            filter.addAction("wechat.auth.result");
            // RECEIVER_NOT_EXPORTED means only broadcasts from within this app are delivered. If
            // registration throws, the error is only printed and the dialog is still shown.
            ContextCompat.registerReceiver(context, mResultReceiver, filter, ContextCompat.RECEIVER_NOT_EXPORTED);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Cancel dismisses the dialog, and the dismiss listener then finishes the activity. Confirm
     * does not dismiss, so the activity stays open until the result broadcast arrives. Touches
     * outside the dialog are ignored.
     */
    private void showAuthConfirmDlg() {
        final X8Dialog dialog = new X8Dialog(this);
        dialog.setTitle(R.string.dialog_title_confirm_wx_auth);
        dialog.setMessage(R.string.dialog_msg_confirm_wx_auth);
        dialog.setLeftButton(R.string.dialog_button_cancel, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });
        dialog.setRightButton(R.string.dialog_button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startAuth();
            }
        });
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {
                finish();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    private void startAuth() {
        String APP_ID = "YOUR_WECHAT_APP_ID";
        // The same id both creates the API object and registers the app before the request is
        // sent.
        IWXAPI api = WXAPIFactory.createWXAPI(this, APP_ID);
        api.registerApp(APP_ID);

        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "WXAuthActivity";
        api.sendReq(req);
    }

    private void unregisterResultReceiver() {
        try {
            Context context = X8Application.getAppContext();
            // unregisterReceiver throws when the receiver was never registered, for example after
            // a failed registration; the catch lets onDestroy complete.
            context.unregisterReceiver(mResultReceiver);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registering before the dialog appears puts the receiver in place before any request can
        // be sent.
        registerResultReceiver();
        showAuthConfirmDlg();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterResultReceiver();
    }

}
