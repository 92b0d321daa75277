/*
 * Every answer, auth or not, goes to WechatProvider.onPayResp, and none is broadcast. The page
 * then closes.
 */
package com.elnenex.sandbox.wxapi;

import com.elnenex.sandbox.pay.wechat.WechatProvider;
import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat starts this page with the answer to a payment: it goes to PayManager's WeChat channel.
 */
public class BaseWXPayEntryActivity extends BaseWXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        WechatProvider.onPayResp(resp);
        finish();
    }
}
