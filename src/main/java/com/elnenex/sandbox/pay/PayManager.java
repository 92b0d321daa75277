/*
 * Coordinates payments as a singleton that init creates. placeOrder asks the server to create an
 * order, stores it and reports it through onPayOrder. pay hands an order to the channel registered
 * for its payType. The channel reports back through onPayFinished, which records success locally,
 * sends analytics and reports onPayment. queryPayResult, refreshOrder and refreshPendingOrders
 * re-query the server through fetchOrderResult and write the results to PayOrderStore. All network
 * and database work runs in order on one lazily started worker thread, while listener callbacks
 * are posted to the main thread.
 */
package com.elnenex.sandbox.pay;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Pair;

import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.pay.alipay.AlipayProvider;
import com.elnenex.sandbox.pay.model.PayOrderList;
import com.elnenex.sandbox.pay.model.PayOutcome;
import com.elnenex.sandbox.pay.paypal.PaypalChannel;
import com.elnenex.sandbox.pay.wechat.WechatProvider;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.util.MiscHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PayManager implements PayChannel.PayCallback {
    private static PayManager instance;
    private final Context context;
    private final Handler mainHandler;
    /**
     * Started on first use by getWorkerHandler; its tasks run one at a time in the order they were
     * posted.
     */
    private HandlerThread workerThread;
    private Handler workerHandler;
    private final ServerApi serverApi;
    private PaymentListener listener;
    private final PayOrderStore orderStore;
    /**
     * Keyed by payType strings "wechat", "alipay" and "paypal"; pay looks up channels here by
     * order.payType.
     */
    private final HashMap<String, PayChannel> channels = new HashMap<>();

    public static PayManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return instance;
    }

    /**
     * Creates the thread and handler only once and returns the same handler afterwards.
     */
    private Handler getWorkerHandler() {
        if (workerThread == null) {
            workerThread = new HandlerThread("PayWorkerThread");
            workerThread.start();
        }
        if (workerHandler == null) {
            workerHandler = new Handler(workerThread.getLooper());
        }
        return workerHandler;
    }

    /**
     * Queries the server for an order's state and turns the JSON reply into a result and an order.
     * The reply's code 1 means success and maps to resultCode 0. Any other code gives resultCode
     * 8, which carries the server code and message, and a null order. Any parse failure gives
     * resultCode 1 with code -1.
     */
    private Pair<PayResult, PayOrder> fetchOrderResult(final String payType,
                                                       final String orderId,
                                                       final String payId,
                                                       int version) {
        ServerApi.ClientInfo clientInfo = MiscHelper.getClientInfo(context);
        // 重试，最多三次
        int retries = 3;
        String response = null;
        AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
        String accessToken = (userInfo != null) ? userInfo.accessToken : "";
        // Retries only while the response is null, and the post-decrement caps it at three calls:
        // retries is tested at 3, 2 and 1, then at 0 the test fails.
        while (retries-- > 0 && response == null) {
            response = serverApi.queryPayResult(version, clientInfo, accessToken, payType, orderId, payId);
        }
        PayOrder order = null;
        PayResult result;
        try {
            JSONObject json = new JSONObject(response);
            int errCode = json.getInt("code");
            String message = json.getString("msg");
            PayOrder parsed;
            if (errCode == 1) {
                parsed = new PayOrder();
                result = new PayResult(0, 0, "");
                parsed.payType = payType;
                parsed.orderId = json.getString("invoiceId");
                // The server sends seconds, while orders store milliseconds; for example, 60
                // becomes 60000.
                parsed.orderTime = json.getLong("showDate") * 1000L;
                // Picks the Chinese title only when the device's default language is "zh", and
                // uses titleEn otherwise.
                if (Locale.getDefault().getLanguage().equals("zh")) {
                    parsed.title = json.getString("title");
                } else {
                    parsed.title = json.getString("titleEn");
                }
                parsed.currency = json.getString("currencySymbol");
                parsed.amount = (float) json.getDouble("price");
                int status = json.getInt("status");
                // Maps server status 1 to 3, 0 to 2 and anything else to 4; refreshPendingOrders
                // treats 3 and 4 as settled and stops polling them.
                if (status == 1) parsed.status = 3;
                else if (status == 0) parsed.status = 2;
                else parsed.status = 4;
                parsed.payId = json.getString("tradeId");
                // Unlike the other fields, sn is optional and becomes an empty string when
                // missing.
                parsed.sn = json.optString("sn");
            } else {
                result = new PayResult(8, errCode, message);
                parsed = null;
            }
            // Checked after the result is built, so an unauthorized reply still returns resultCode
            // 8 with code 401.
            if (errCode == 401) {
                AccountManager.getInstance().onUnauthorized();
            }
            order = parsed;
        } catch (Throwable t) {
            t.printStackTrace();
            result = new PayResult(1, -1, "");
        }
        return new Pair<>(result, order);
    }

    public static void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("You should call init only onece!!!");
        }
        instance = new PayManager(context);
    }

    /**
     * Builds the main-thread handler, the server client, the order store and the three channels;
     * the worker thread starts later, on demand.
     */
    private PayManager(Context context) {
        this.context = context;
        this.mainHandler = new Handler(Looper.getMainLooper());
        this.serverApi = new ServerApi(context);
        this.orderStore = new PayOrderStore(context);
        channels.put("wechat", new WechatProvider());
        channels.put("alipay", new AlipayProvider());
        channels.put("paypal", new PaypalChannel());
    }

    /**
     * Runs on the worker thread. It saves the order only when the channel reported resultCode 0
     * and gave both an order and info: it sets status to 1, clears sn, inserts the order and posts
     * the full order list. The return value of insertOrder is ignored.
     */
    private void handlePaymentResult(final PayOrder order,
                                     final PayResult result,
                                     final PayResultInfo info) {
        if (result.resultCode == 0 && info != null && order != null) {
            order.status = 1;
            order.sn = "";

            orderStore.insertOrder(order);
            List<PayOrder> orders = orderStore.getAllOrders();
            EventBus.getDefault().post(new PayOrderList(orders));
        }
        // Analytics is sent for every outcome, successful or not.
        trackPayError(result, info);
        // The listener is read when the runnable runs on the main thread, so a listener removed
        // before then gets nothing.
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PayManager.this.listener != null) {
                    PayManager.this.listener.onPayment(result, info);
                }
            }
        });
    }

    /**
     * A null response maps to resultCode 1. A server code of 1 builds a status-0 order whose
     * orderTime and payTime both take createTime, and stores it. Any other code maps to resultCode
     * 2 with the server's code and message. The outcome reaches the listener's onPayOrder on the
     * main thread.
     */
    private void handleOrderResponse(ServerApi.PayOrderResult response) {
        final PayResult result;
        final PayOrder order;
        if (response == null) {
            result = new PayResult(1, -1, "");
            order = null;
        } else if (response.code == 1) {
            result = new PayResult(0, 0, "");
            order = new PayOrder();
            order.payType = response.payType;
            order.orderId = response.orderId;
            order.orderTime = order.payTime = response.createTime;
            order.title = response.title;
            order.currency = response.currency;
            order.amount = response.price;
            order.status = 0;
            order.payData = response.payData;
            orderStore.insertOrder(order);
        } else {
            order = null;
            result = new PayResult(2, response.code, response.msg);
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PayManager.this.listener != null) {
                    PayManager.this.listener.onPayOrder(result, order);
                }
            }
        });
    }

    /**
     * Tries an update first; updateOrder returns -1 when no row matched or on error, and only then
     * is the order inserted. The refreshed list is posted only when an order exists, but the
     * listener is always told.
     */
    private void dispatchPayResult(final PayResult result, final PayOrder order) {
        if (order != null) {
            if (orderStore.updateOrder(order) != 0) {
                orderStore.insertOrder(order);
            }
            List<PayOrder> orders = orderStore.getAllOrders();
            EventBus.getDefault().post(new PayOrderList(orders));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (PayManager.this.listener != null) {
                    PayManager.this.listener.onPayResult(result, order);
                }
            }
        });
    }

    /**
     * Builds the analytics text from the result and, when present, the info, and sends it from the
     * worker thread.
     */
    private void trackPayError(final PayResult result,
                               final PayResultInfo info) {
        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                StringBuilder sb = new StringBuilder();
                sb.append(result.toString());
                if (info != null) {
                    sb.append(info.toString());
                }
                AnalyticsManager.getInstance().errorTrace(0, "", "", "", 906, sb.toString());
            }
        });
    }

    /**
     * Channel callbacks are moved onto the worker thread, so store writes run in the same queue as
     * all other tasks here.
     */
    @Override
    public void onPayFinished(final PayOrder order,
                              final PayResult result,
                              final PayResultInfo info) {
        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                handlePaymentResult(order, result, info);
            }
        });
    }

    /**
     * Sends an empty access token when no user is logged in. A 401 reply triggers onUnauthorized
     * only after handleOrderResponse has already posted the failure to the listener.
     */
    public void placeOrder(final String payType, final String productId) {
        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                ServerApi.ClientInfo clientInfo = MiscHelper.getClientInfo(context);
                AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                String accessToken = (userInfo != null) ? userInfo.accessToken : "";
                ServerApi.PayOrderResult response = serverApi.placePayOrder(clientInfo, accessToken, payType, productId);
                handleOrderResponse(response);
                if (response != null && response.code == 401) {
                    AccountManager.getInstance().onUnauthorized();
                }
            }
        });
    }

    /**
     * Always queries with version 2, whatever version the order was stored with.
     */
    public void queryPayResult(final PayResultInfo info) {
        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Pair<PayResult, PayOrder> pair = fetchOrderResult(info.payType, info.orderId, info.payId, 2);
                dispatchPayResult(pair.first, pair.second);
            }
        });
    }

    /**
     * Reads every stored order on the worker thread and posts them as a PayOrderList event.
     */
    public void reloadOrders() {
        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                final List<PayOrder> orders = orderStore.getAllOrders();
                EventBus.getDefault().post(new PayOrderList(orders));
            }
        });
    }

    /**
     * Queries with the order's stored version. The outcome goes out as a PayOutcome event rather
     * than to the listener, and it is posted even when the order came back null.
     */
    public void refreshOrder(final PayOrder order) {
        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                Pair<PayResult, PayOrder> pair = fetchOrderResult(order.payType, order.orderId, order.payId, order.version);
                if (pair.second != null && orderStore.updateOrder(pair.second) != 0) {
                    orderStore.insertOrder(pair.second);
                }
                EventBus.getDefault().post(new PayOutcome(pair.first, pair.second));
            }
        });
    }

    /**
     * Polls the server once per stored order whose status is neither 3 nor 4, one order after
     * another on the worker thread. Both analytics events report the order's stored status from
     * before the refresh. For each refreshed order, premium handling is requested: by sn when the
     * server returned a non-empty sn, and otherwise as a status check.
     */
    public void refreshPendingOrders() {
        getWorkerHandler().post(new Runnable() {
            @Override
            public void run() {
                List<PayOrder> orders = orderStore.getAllOrders();
                for (PayOrder order : orders) {
                    if (order.status != 3 && order.status != 4) {
                        Map<String, String> trackerParams;
                        Pair<PayResult, PayOrder> pair = fetchOrderResult(order.payType, order.orderId, order.payId, order.version);
                        // 结果码不为1（请求失败）时统计
                        if (pair.first.resultCode != 1) {
                            trackerParams = new HashMap<>();
                            trackerParams.put("pay_type", order.payType);
                            trackerParams.put("status", Integer.toString(order.status));
                            AnalyticsManager.getInstance().track("refresh_pay_result", trackerParams);
                        }
                        if (pair.second != null) {
                            if (orderStore.updateOrder(pair.second) != 0) {
                                orderStore.insertOrder(pair.second);
                            }
                            if (!TextUtils.isEmpty(pair.second.sn)) {
                                PretiumManager.getInstance().requestBuyPretium(pair.second.sn, "refreshAllPendingPayOrder");
                            } else {
                                PretiumManager.getInstance().requestPretiumStatus("refreshAllPendingPayOrder", false);
                            }
                            trackerParams = new HashMap<>();
                            trackerParams.put("pay_type", order.payType);
                            trackerParams.put("status", Integer.toString(order.status));
                            AnalyticsManager.getInstance().track("refresh_pay_result_succeed", trackerParams);
                        }
                    }
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. An unknown payType reports resultCode 10, and a busy channel
     * reports 9; both go straight to the listener without a main-thread post, and in both cases
     * info is null. Otherwise this manager becomes the channel's callback before the payment
     * starts.
     */
    public void pay(final Activity activity, final PayOrder order) {
        PayChannel channel = channels.get(order.payType);
        if (channel == null) {
            if (this.listener != null) {
                PayResult result = new PayResult(10, -1, "");
                this.listener.onPayment(result, null);
            }
        } else if (channel.isProcessing()) {
            if (listener != null) {
                PayResult result = new PayResult(9, -1, "");
                listener.onPayment(result, null);
            }
        } else {
            channel.setCallback(this);
            channel.startPay(activity, order);
        }
    }

    /**
     * Only one listener is kept; setting a new one replaces the old.
     */
    public void setListener(PaymentListener listener) {
        this.listener = listener;
    }

    /**
     * Clears the listener only when the given instance is the current one, so a stale caller
     * cannot remove a newer listener.
     */
    public void removeListener(PaymentListener listener) {
        if (listener == this.listener) {
            this.listener = null;
        }
    }

    public static class PayResultInfo {
        public String payType;
        public String orderId;
        public String payId;

        @Override
        public String toString() {
            return "PayResultInfo{" +
                    "pay_type='" + payType + '\'' +
                    ", order_id='" + orderId + '\'' +
                    ", pay_id='" + payId + '\'' +
                    '}';
        }
    }

    /**
     * Status values used here are 0 for a server-created order, 1 after a channel reports success,
     * and 2, 3 or 4 as mapped from server status. payData is filled only when an order is created
     * and is not saved by PayOrderStore.
     */
    public static class PayOrder {
        public String payType; // (wechat/alipay/paypal)
        public String orderId;
        public long orderTime;
        public String payId;
        public long payTime;
        public String title;
        public String currency;
        public float amount;
        public String sn;
        public int status;
        public int version = 2;
        public String payData;
    }

    /**
     * resultCode values set in this class are 0 for success, 1 for no reply or an unparsable
     * reply, 2 for a rejected order, 8 for a rejected query, 9 for a busy channel and 10 for an
     * unknown channel.
     */
    public static class PayResult {
        public int resultCode;
        public int thirdPartyCode;
        public String errMsg;

        public PayResult(int result_code, int err_code_3rd, String err_msg_3rd) {
            this.resultCode = result_code;
            this.thirdPartyCode = err_code_3rd;
            this.errMsg = err_msg_3rd;
        }

        @Override
        public String toString() {
            return "ResultCode{" +
                    "result_code=" + resultCode +
                    ", err_code_3rd=" + thirdPartyCode +
                    ", err_msg_3rd='" + errMsg + '\'' +
                    '}';
        }
    }

    /**
     * Most callbacks arrive on the main thread, but the immediate errors from pay arrive on the
     * caller's thread.
     */
    public interface PaymentListener {
        void onPayment(PayResult result, PayResultInfo info);
        void onPayOrder(PayResult result, PayOrder order);
        void onPayResult(PayResult result, PayOrder order);
    }
}
