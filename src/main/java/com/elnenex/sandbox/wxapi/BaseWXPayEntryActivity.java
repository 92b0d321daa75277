package com.elnenex.sandbox.wxapi;

import com.tencent.mm.opensdk.modelbase.BaseResp;

/**
 * WeChat starts this page with the answer to a payment. The answer belongs to PayManager's WeChat
 * channel (pay.wechat.WechatProvider, not written yet); until it is there the page only closes.
 */
public class BaseWXPayEntryActivity extends BaseWXEntryActivity {
    @Override
    public void onResp(BaseResp resp) {
        finish();
    }
}
