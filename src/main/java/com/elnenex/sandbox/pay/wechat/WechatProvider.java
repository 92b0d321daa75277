/*
 * One payment is pending at a time. startPay records the order and makes this instance the static
 * sPending, so the static onPayResp, called from outside with WeChat's answer, can find it. finish
 * clears both before calling back, so a repeated or late answer finds nothing pending and is
 * ignored. A newer startPay on any instance takes over sPending. Statuses: 0 paid, 7 cancelled, 5
 * other WeChat errors, 4 when the request could not be built or sent.
 */
package com.elnenex.sandbox.pay.wechat;

import android.app.Activity;

import com.elnenex.sandbox.pay.PayChannel;
import com.elnenex.sandbox.pay.PayManager;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import org.json.JSONObject;

/**
 * WeChat pay: order.payData is the server's signed request (JSON); WeChat answers through the
 * app's WXPayEntryActivity, which hands the response to onPayResp.
 */
public class WechatProvider implements PayChannel {
    private static WechatProvider sPending;
    private PayChannel.PayCallback callback;
    private PayManager.PayOrder order;

    @Override
    public void setCallback(PayChannel.PayCallback cb) {
        this.callback = cb;
    }

    @Override
    public void startPay(final Activity activity, final PayManager.PayOrder order) {
        this.order = order;
        sPending = this;
        boolean sent;
        try {
            // Unparsable payData, or any missing key, throws into the catch below and ends as
            // status 4.
            JSONObject data = new JSONObject(order.payData);
            PayReq req = new PayReq();
            req.appId = data.getString("appid");
            req.partnerId = data.getString("partnerid");
            req.prepayId = data.getString("prepayid");
            req.packageValue = data.getString("package");
            req.nonceStr = data.getString("noncestr");
            req.timeStamp = data.getString("timestamp");
            req.sign = data.getString("sign");
            // The order id travels with the request in extData.
            req.extData = order.orderId;
            IWXAPI api = WXAPIFactory.createWXAPI(activity, req.appId);
            api.registerApp(req.appId);
            sent = api.sendReq(req);
        } catch (Throwable e) {
            e.printStackTrace();
            sent = false;
        }
        // When sendReq returns false or anything throws, the pending order is finished at once
        // with status 4 and no info.
        if (!sent) {
            finish(new PayManager.PayResult(4, -1, "sendReq failed"), null);
        }
    }

    /** WeChat's answer: 0 paid, -2 cancelled by the user, other codes failed. */
    public static void onPayResp(BaseResp resp) {
        WechatProvider provider = sPending;
        if (provider == null || provider.order == null) {
            return;
        }
        // For example, errCode -2 (user cancel) gives status 7, and any code other than 0 or -2
        // gives 5.
        int code = resp.errCode == BaseResp.ErrCode.ERR_OK ? 0 : resp.errCode == BaseResp.ErrCode.ERR_USER_CANCEL ? 7 : 5;
        PayManager.PayResultInfo info = new PayManager.PayResultInfo();
        info.payType = "wechat";
        info.orderId = provider.order.orderId;
        provider.finish(new PayManager.PayResult(code, resp.errCode, resp.errStr), info);
    }

    private void finish(PayManager.PayResult result, PayManager.PayResultInfo info) {
        // The order is taken before it is cleared, so the callback still gets it while
        // isProcessing already reports false.
        PayManager.PayOrder finished = order;
        order = null;
        sPending = null;
        if (callback != null) {
            callback.onPayFinished(finished, result, info);
        }
    }

    @Override
    public boolean isProcessing() {
        return order != null;
    }
}
