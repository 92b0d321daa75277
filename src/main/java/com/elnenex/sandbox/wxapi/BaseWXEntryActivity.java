/*
 * Each incoming intent, the first or a new one, is passed to the WeChat API, which calls back
 * onReq or onResp on this activity. The page never sets content of its own. Every path ends in
 * finish: when the intent is not handled, when handling throws, and after any callback.
 * BaseWXPayEntryActivity overrides onResp for payment answers.
 */
package com.elnenex.sandbox.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat starts this page with its answer to a request. An auth answer goes on inside the app as the
 * broadcast "wechat.auth.result" (extras state, err_code, auth_code).
 */
public class BaseWXEntryActivity extends Activity implements IWXAPIEventHandler {
    protected IWXAPI mApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
        handle(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so that later getIntent calls return it instead of the intent that
        // first created the page.
        setIntent(intent);
        handle(intent);
    }

    private void handle(Intent intent) {
        try {
            if (!mApi.handleIntent(intent, this)) {
                finish();
            }
        } catch (Throwable e) {
            e.printStackTrace();
            finish();
        }
    }

    @Override
    public void onReq(BaseReq req) {
        finish();
    }

    @Override
    public void onResp(BaseResp resp) {
        if (resp instanceof SendAuth.Resp) {
            Intent result = new Intent("wechat.auth.result");
            // Limiting the broadcast to this package keeps the auth code from reaching other apps.
            result.setPackage(getPackageName());
            result.putExtra("state", ((SendAuth.Resp) resp).state);
            result.putExtra("err_code", resp.errCode);
            result.putExtra("auth_code", ((SendAuth.Resp) resp).code);
            sendBroadcast(result);
        }
        finish();
    }
}
