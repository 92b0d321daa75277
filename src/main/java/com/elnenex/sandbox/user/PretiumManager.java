/*
 * Keeps the app's subscription status as a process-wide singleton and keeps it in step with a
 * private file and the server. init must run once before getInstance. Server calls and file writes
 * run in order on one background HandlerThread. Each result is copied into the shared status under
 * the instance lock and posted on EventBus as a PretiumStatusHolder. A "rescue chance" flag kept
 * in SharedPreferences lets isAvailable return true even without an active status. Connectivity
 * broadcasts and login/logout events start refreshes, and each stored change is also sent out as a
 * broadcast carrying the serialized status.
 */
package com.elnenex.sandbox.user;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Log;

import com.blankj.utilcode.util.NetworkUtils;
import com.blankj.utilcode.util.TimeUtils;
import com.blankj.utilcode.util.CloseUtils;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.model.ServerApi;
import com.elnenex.sandbox.user.data.EmptyHolder;
import com.elnenex.sandbox.vm.message.EnabledFlag;
import com.elnenex.sandbox.user.data.PretiumStatusHolder;
import com.elnenex.sandbox.user.data.ServerListHolder;
import com.elnenex.sandbox.util.FileLogger;
import com.elnenex.sandbox.util.MiscHelper;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.ThreadMode;
import org.greenrobot.eventbus.EventBus;

public class PretiumManager {

    /**
     * Set once by init and never cleared; it is also the lock object for every read and write of
     * the shared status.
     */
    private static PretiumManager instance;

    /**
     * Fails fast instead of returning null, so any use before init throws straight away.
     */
    public static PretiumManager getInstance() {
        if (instance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return instance;
    }
    
    /**
     * A second call throws. The EventBus registration comes after construction, so onLoginEvent
     * and onLogoutEvent only start receiving once the instance exists.
     */
    public static void init(Context context) {
        if (instance != null) {
            throw new RuntimeException("You should call init only onece!!!");
        }
        instance = new PretiumManager(context);
        org.greenrobot.eventbus.EventBus.getDefault().register(instance);
    }
    
    // status to store
    public static class PretiumStatus implements Serializable {
        public int status;// 0 私钥不存在或被删除 1 vip有效 2 vip过期 3 私钥损毁或者混乱
        public String sn;
        public String sid;
        /**
         * Milliseconds since the epoch, made from the server's expireTime multiplied by 1000. Zero
         * means doLoadLocalStatusSync skips its expiry check.
         */
        public long expire_date; // 过期时间
        
        public boolean enable_ad;
        public boolean enable_discovery;
        public boolean enable_ad_user;
        public boolean enable_discovery_user;
        
        /**
         * Kept fixed so the file written by storeLocalStatusSync and the broadcast extra can still
         * be read back; a mismatch makes doLoadLocalStatusSync throw and fall back to status 3.
         */
        private static final long serialVersionUID = 1234567890L;

        /**
         * Copies field by field, so the single shared status object is updated in place and never
         * replaced. String fields are shared as references.
         */
        public void copyFrom(PretiumStatus other) {
            this.status = other.status;
            this.sn = other.sn;
            this.sid = other.sid;
            this.expire_date = other.expire_date;
            this.enable_ad = other.enable_ad;
            this.enable_discovery = other.enable_discovery;
            this.enable_ad_user = other.enable_ad_user;
            this.enable_discovery_user = other.enable_discovery_user;
        }
        
        @Override
        public String toString() {
            // Used only in log lines. An expire_date of 0 formats as the epoch day.
            return "{"
                    + "status = " + status + ","
                    + "sn = " + sn + ","
                    + "sid = " + (TextUtils.isEmpty(sid) ? sid : "***") + ","
                    + "expire_data = " + new SimpleDateFormat("yyyy-MM-dd").format(expire_date) + ","
                    + "enable_ad = " + enable_ad + ","
                    + "enable_discovery = " + enable_discovery + ","
                    + "enable_ad_user = " + enable_ad_user + ","
                    + "enable_discovery_user = " + enable_discovery_user
                    + "}";
        }
    }
    
    /**
     * Created once in the constructor and never reassigned. Writers change it only through
     * copyFrom under the instance lock, while isActive and isLifetime read it without the lock.
     */
    private volatile PretiumStatus status;
    /**
     * Uptime in ms when the last status request finished. It starts at 0, so the network throttle
     * lets the first refresh through once uptime passes 60 s.
     */
    private volatile long lastRequestTime = 0;
    private volatile boolean rescueChanceEnabled;
    /**
     * Set on the calling thread and cleared on the handler thread when a status request finishes.
     * While it is true, new status requests are dropped, not queued.
     */
    private volatile boolean requestPending;

    /**
     * All posted work runs one task at a time on handlerThread, so file writes and server calls
     * from different requests never overlap.
     */
    private final Handler handler;
    private final HandlerThread handlerThread;
    private final Context appContext;
    private final SharedPreferences prefs;

    /**
     * Nothing is read from the file here; status stays blank (status 0, null sn/sid) until
     * reloadStatus or a request fills it. The rescue flag is restored from prefs, including any
     * false written earlier.
     */
    private PretiumManager(Context context) {
        this.appContext = context.getApplicationContext();
        this.prefs = context.getSharedPreferences("pretium", Context.MODE_PRIVATE);
        this.rescueChanceEnabled = prefs.getBoolean("rescue_chance_enabled", false);
        this.status = new PretiumStatus();

        handlerThread = new HandlerThread("PretiumManager");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
        registerNetworkReceiver();
    }

    /**
     * Registered on the application context, so the receiver lives as long as the process. A
     * registration failure is only printed.
     */
    private void registerNetworkReceiver() {
        try {
            IntentFilter filter = new IntentFilter();
            filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
            filter.addAction("android.net.wifi.WIFI_STATE_CHANGED");
            filter.addAction("android.net.wifi.STATE_CHANGE");
            appContext.registerReceiver(networkReceiver, filter);
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    /**
     * Checked in order: VIP feature off in AppConfig, then an active status, then the rescue flag.
     * Any one of them is enough to return true.
     */
    public boolean isAvailable() {
        AppConfig config = AppConfig.getInstance();
        if (!config.isVipEnabled()) {
            return true;
        }
        if (isActive()) {
            return true;
        }
        if (isRescueChanceEnabled()) {
            return true;
        }
        return false;
    }
    
    /**
     * Returns a detached snapshot taken under the lock, so the caller may change it without
     * touching the shared status.
     */
    public PretiumStatus getStatusCopy() {
        synchronized(PretiumManager.instance) {
            PretiumStatus copy = new PretiumStatus();
            copy.copyFrom(this.status);
            return copy;
        }
    }
    
    public boolean isActive() {
        return status != null && status.status == 1;
    }
    
    public boolean isLifetime() {
        // The deprecated Date constructor counts years from 1900, so 240 gives a far-future cutoff
        // at local midnight. Any expiry at or after it counts as lifetime.
        boolean isLifetime = status.expire_date >= new Date(240, 0, 1).getTime();
        return isLifetime;
    }
    
    /**
     * Runs on the main thread and only queues a non-manual refresh. It is ignored while another
     * status request is pending.
     */
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onLoginEvent(EmptyHolder holder) {
        requestPretiumStatus("onLoginEvent", false);
    }
    
    @org.greenrobot.eventbus.Subscribe(threadMode = ThreadMode.MAIN)
    public void onLogoutEvent(EnabledFlag holder) {
        // The file is deleted before reloadStatus, so the reload finds no file and resets the
        // shared status to blank status 0. That blank status is what gets broadcast afterwards.
        handler.post(new Runnable() {
            @Override
            public void run() {
                File file = appContext.getFileStreamPath("pretium");
                file.delete();
                reloadStatus("onLogoutEvent");

                // Writes false to prefs only; the in-memory rescue flag stays as it was until the
                // next process start reads prefs.
                if (holder.enabled) {
                    setRescueChanceEnabled(false);
                }

                try {
                    String action = String.format("com.elnenex.%s.pretium_status_changed", "f1player");
                    Intent intent = new Intent(action);
                    intent.putExtra("pretium", status);
                    appContext.sendBroadcast(intent);
                    FileLogger.debug("PretiumManager", "[storeLocalStatusSync] send status to slave");
                } catch (Throwable e) {
                    e.printStackTrace();
                }
            }
        });
    }

    public boolean isRescueChanceEnabled() {
        return this.rescueChanceEnabled;
    }

    /**
     * Runs on the caller's thread. An expired status (2) turns on the rescue flag only if the pref
     * key has never been written, so the first expiry grants it once; an active status (1) always
     * turns it on. The loaded status then replaces the shared one and is posted as a sticky,
     * non-manual holder with count 0.
     */
    public void reloadStatus(String from) {
        PretiumStatus loaded = doLoadLocalStatusSync(from + "_loadLocalStatusSync");
        if (loaded.status == 2) {
            if (!prefs.contains("rescue_chance_enabled")) {
                setRescueChanceEnabled(true);
            }
        } else if (loaded.status == 1) {
            setRescueChanceEnabled(true);
        }
        synchronized(PretiumManager.instance) {
            this.status.copyFrom(loaded);
        }
        PretiumStatusHolder holder = new PretiumStatusHolder(loaded);
        holder.enabled = false;
        holder.count = 0;
        EventBus.getDefault().postSticky(holder);
    }

    /**
     * Runs on the handler thread. The current sn is sent as sidOld only when status is 1. Codes 1
     * to 3 make the copy active with the server's sn, sid and expiry and store it; 401 logs out.
     * The holder is posted non-sticky with enabled true and count set to the result code, or -1
     * when there was no result.
     */
    public void requestBuyPretium(String id, String from) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ServerApi api = new ServerApi(appContext);
                ServerApi.ClientInfo info = MiscHelper.getClientInfo(appContext);
                PretiumStatus copy = new PretiumStatus();

                synchronized(PretiumManager.instance) {
                    copy.copyFrom(status);
                }

                String sidOld = "";
                if (copy.status == 1) {
                    sidOld = copy.sn;
                }

                AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                String accessToken = "";
                if (userInfo != null) {
                    accessToken = userInfo.accessToken;
                }

                ServerApi.PretiumResult result = api.buyPretium(info, accessToken, id, sidOld);
                if (result != null) {
                    if (result.code == 1 || result.code == 2 || result.code == 3) {
                        copy.status = 1;
                        copy.sn = result.sn;
                        copy.sid = result.sid;
                        copy.expire_date = result.expireTime * 1000L;
                        storeLocalStatusSync(copy, from + "_requestBuyPretium_" + result.code);
                    }
                }

                if (result != null && result.code == 401) {
                    AccountManager.getInstance().logout();
                }

                synchronized(PretiumManager.instance) {
                    status.copyFrom(copy);
                }

                PretiumStatusHolder holder = new PretiumStatusHolder(copy);
                holder.enabled = true;
                holder.count = result == null ? -1 : result.code;
                holder.label = result == null ? "" : result.message;
                EventBus.getDefault().post(holder);
            }
        });
    }

    /**
     * Fetches the offer list on the handler thread and posts whatever list the API returned inside
     * a ServerListHolder.
     */
    public void requestPretiumList() {
        handler.post(new Runnable() {
            @Override
            public void run() {
                ServerApi.ClientInfo info = MiscHelper.getClientInfo(appContext);
                ServerApi api = new ServerApi(appContext);
                List<ServerApi.PretiumItem> list = api.getPretiumList(info);
                EventBus.getDefault().post(new ServerListHolder(list));
            }
        });
    }

    /**
     * The check and set of requestPending run on the caller's thread; the flag is cleared only at
     * the end of the posted task.
     */
    public void requestPretiumStatus(String from, boolean manual) {
        if (requestPending) {
            Log.d("PretiumManager", "[requestPretiumStatus] has pending request, abort");
            return;
        }
        requestPending = true;

        handler.post(new Runnable() {
            @Override
            public void run() {
                PretiumStatus copy = new PretiumStatus();
                synchronized(PretiumManager.instance) {
                    copy.copyFrom(status);
                }
                
                AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                String accessToken = "";
                if (userInfo != null) {
                    accessToken = userInfo.accessToken;
                }

                // With no stored sn/sid pair and no access token there is nothing to query. The
                // current copy is posted as-is with count 0, and the request is marked finished.
                boolean missSid = TextUtils.isEmpty(copy.sid) || TextUtils.isEmpty(copy.sn);
                boolean missToken = TextUtils.isEmpty(accessToken);
                if (missSid && missToken) {
                    PretiumStatusHolder holder = new PretiumStatusHolder(copy);
                    holder.enabled = manual;
                    holder.count = 0;
                    EventBus.getDefault().postSticky(holder);
                    lastRequestTime = SystemClock.uptimeMillis();
                    requestPending = false;
                    return;
                }

                ServerApi.ClientInfo info = MiscHelper.getClientInfo(appContext);
                ServerApi api = new ServerApi(appContext);
                ServerApi.PretiumResult result = api.queryPretiumStatus(info, accessToken, copy.sn, copy.sid);
                // A null result, code -1 or code -2 leaves the copy unchanged. Codes 101–103 and
                // 330 set status 0 but keep sn/sid. Codes 302 and 332 set status 2 with the server
                // expiry. Codes 1–3 set status 1 with new sn, sid and expiry. Code 401 logs out
                // without storing. Any other code below 500 sets status 3, and codes 500 and up
                // change nothing. For example, expireTime 1,000,000 is stored as 1,000,000,000 ms.
                if (result != null && result.code != -1 && result.code != -2) {
                    if (result.code == 101 || result.code == 102 || result.code == 103) {
                        copy.status = 0;
                        storeLocalStatusSync(copy, from + "_requestPretiumStatus_" + result.code);
                    } else if (result.code == 302) {
                        copy.status = 2;
                        copy.expire_date = result.expireTime * 1000L;
                        storeLocalStatusSync(copy, from + "_requestPretiumStatus_" + result.code);
                    } else if (result.code == 332) {
                        copy.status = 2;
                        copy.expire_date = result.expireTime * 1000L;
                        storeLocalStatusSync(copy, from + "_requestPretiumStatus_" + result.code);
                    } else if (result.code == 330) {
                        copy.status = 0;
                        storeLocalStatusSync(copy, from + "_requestPretiumStatus_" + result.code);
                    } else if (result.code == 1 || result.code == 2 || result.code == 3) {
                        copy.status = 1;
                        copy.sn = result.sn;
                        copy.sid = result.sid;
                        copy.expire_date = result.expireTime * 1000L;
                        storeLocalStatusSync(copy, from + "_requestPretiumStatus_" + result.code);
                    } else if (result.code == 401) {
                        AccountManager.getInstance().logout();
                    } else if (result.code < 500) {
                        copy.status = 3;
                        storeLocalStatusSync(copy, from + "_requestPretiumStatus_" + result.code);
                    }
                }

                // The copy is written back even when nothing changed, so the posted holder and the
                // shared status always match.
                synchronized(PretiumManager.instance) {
                    status.copyFrom(copy);
                }

                PretiumStatusHolder holder = new PretiumStatusHolder(copy);
                holder.enabled = manual;
                holder.count = result == null ? -1 : result.code;
                holder.label = result == null ? "" : result.message;
                EventBus.getDefault().postSticky(holder);
                // These are updated after the sticky post, so the network throttle's 60 s window
                // counts from when the request completed.
                lastRequestTime = SystemClock.uptimeMillis();
                requestPending = false;
            }
        });
    }

    /**
     * Writes the status to the local file and broadcasts it to the slave.
     */
    private void storeLocalStatusSync(PretiumStatus status, String from) {
        // Overwrites the whole file each time. Because the broadcast is inside the same try, a
        // write failure skips both the rescue update and the broadcast and only logs the error.
        try {
            File file = appContext.getFileStreamPath("pretium");
            FileOutputStream fos = new FileOutputStream(file);
            ObjectOutputStream oos = new ObjectOutputStream(fos);
            oos.writeObject(status);
            oos.close();
            FileLogger.debug("PretiumManager",
                    String.format("[storeLocalStatusSync] from = %s, status = %s, store master copy",
                            from, status.toString()));

            // Any stored active status turns the rescue flag on, so it stays on after a later
            // expiry.
            if (status.status == 1) {
                setRescueChanceEnabled(true);
            }

            String action = String.format("com.elnenex.%s.pretium_status_changed", "f1player");
            Intent intent = new Intent(action);
            // The extra key "pretium" is the same key statusReceiver reads back.
            intent.putExtra("pretium", status);
            appContext.sendBroadcast(intent);
            FileLogger.debug("PretiumManager", "[storeLocalStatusSync] send status to slave");

        } catch (Throwable e) {
            e.printStackTrace();
            String reason = e.getClass().getName() + ":" + e.getMessage();
            FileLogger.error("PretiumManager", String.format(
                    "[storeLocalStatusSync] from = %s, status = %s, write failed %s", from,
                    status.toString(), reason));

        }
    }

    /**
     * A missing, unreadable or empty file gives a blank status 0. Otherwise the object is
     * deserialized. An active status whose expire_date is set and already past is turned into
     * status 2 in memory only; the file is not rewritten. For example, expire_date 1000 and now
     * 2000 turn status 1 into 2. Any exception, such as a corrupt file or class mismatch, gives a
     * blank status 3.
     */
    private PretiumStatus doLoadLocalStatusSync(String from) {
        PretiumStatus status = null;
        File file = null;
        try {
            file = appContext.getFileStreamPath("pretium");
            if (!file.exists() || !file.canRead() || file.length() == 0) {
                status = new PretiumStatus();
                status.status = 0;
                status.sn = "";
                status.sid = "";
                status.expire_date = 0;
                FileLogger.debug("PretiumManager", String.format(
                        "[doLoadLocalStatusSync] from = %s, file = %s, file not exist, use none",
                        from, file.getPath()));
            } else {
                FileInputStream fis = new FileInputStream(file);
                ObjectInputStream ois = new ObjectInputStream(fis);
                status = (PretiumStatus) ois.readObject();
                CloseUtils.closeIO(fis, ois);
                FileLogger.debug(
                        "PretiumManager",
                        String.format(
                                "[doLoadLocalStatusSync] from = %s, file = %s, read succeed, status = %s",
                                from, file.getPath(), status.toString()));
            }

            long now = System.currentTimeMillis();
            long expire = status.expire_date;
            if (expire != 0 && now > expire) {
                if (status.status == 1) {
                    status.status = 2;
                    String nowStr = TimeUtils.date2String(new Date(now));
                    String expireStr = TimeUtils.date2String(new Date(status.expire_date));
                    FileLogger.debug("PretiumManager", String.format(
                            "[doLoadLocalStatusSync] from = %s, file = %s, now = %s, expire = %s, adjust from active to expired", from,
                            file.getPath(), nowStr, expireStr));
                }
            }
        } catch (Throwable e) {
            status = new PretiumStatus();
            status.status = 3;
            status.sn = "";
            status.sid = "";
            status.expire_date = 0;
            String reason = e.getClass().getName() + ":" + e.getMessage();
            FileLogger.error("PretiumManager",
                    String.format(
                            "[doLoadLocalStatusSync] from = %s, file = %s, read failed %s, use invalid",
                            from, file.getPath(), reason));
        }
        return status;
    }

    /**
     * The in-memory flag can only move to true. The pref is always written with commit, a
     * synchronous disk write that may run on the main thread through reloadStatus or
     * onMasterStatusChanged.
     */
    public void setRescueChanceEnabled(boolean rescueChanceEnabled) {
        //rescue available should only be true
        if (rescueChanceEnabled == true) {
            this.rescueChanceEnabled = rescueChanceEnabled;
        }
        prefs.edit().putBoolean("rescue_chance_enabled", rescueChanceEnabled).commit();
    }
    
    /**
     * Uses the same rescue rules as reloadStatus. The holder wraps the received object itself
     * rather than a copy, and a null status is ignored.
     */
    public void onMasterStatusChanged(PretiumStatus status) {
        if (status == null) {
            return;
        }
        if (status.status == 2) {
            if (!prefs.contains("rescue_chance_enabled")) {
                setRescueChanceEnabled(true);
            }
        } else if (status.status == 1) {
            setRescueChanceEnabled(true);
        }
        synchronized(PretiumManager.instance) {
            this.status.copyFrom(status);
        }
        PretiumStatusHolder holder = new PretiumStatusHolder(status);
        holder.enabled = false;
        holder.count = 0;
        EventBus.getDefault().postSticky(holder);
    }

    /**
     * Reads the serialized status from the "pretium" extra and hands it to onMasterStatusChanged;
     * a missing extra arrives as null and is ignored there.
     */
    private BroadcastReceiver statusReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) {
                return;
            }
            Log.d("PretiumManager", "master pretium status changed");
            PretiumStatus status = (PretiumStatus) intent.getSerializableExtra("pretium");
            onMasterStatusChanged(status);
        }
    };

    /**
     * A refresh starts only when the network is connected, no request is pending, and more than
     * 60,000 ms of uptime have passed since the last completed request. For example, last at
     * 100,000 and an event at 150,000 gives 50,000, which is at most 60,000, so no request is
     * made.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (NetworkUtils.isConnected()) {
                    Log.d("PretiumManager", "network connected");
                    long time = SystemClock.uptimeMillis();
                    if (requestPending || time - lastRequestTime <= 60 * 1000) {
                        Log.d("PretiumManager", "not request this time");
                    } else {
                        Log.d("PretiumManager", "request status this time");
                        requestPretiumStatus("networkConnected", false);
                    }
                } else {
                    Log.d("PretiumManager", "network disconnected");
                }
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
    };
}
