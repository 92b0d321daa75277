/*
 * Sends analytics events and error reports to every provider in mProviders, each loaded by
 * reflection. init must run once before getInstance. The constructor loads providers at once if
 * the EULA was already agreed; otherwise it registers on the EventBus, and onEulaEvent loads them
 * when an EulaEvent arrives on the main thread. track adds new_user, is_login and vip_user
 * parameters to each event. The errorTrace overloads format a report and hand it to an error
 * overload. Anything sent before a provider has loaded is dropped, with a warning for errors only.
 */
package com.elnenex.sandbox.analytics;

import android.content.Context;
import android.util.Log;

import com.blankj.utilcode.util.FileIOUtils;
import com.blankj.utilcode.util.StringUtils;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.model.apps.EulaEvent;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.util.FileUtils;
import com.elnenex.sandbox.util.MiscHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class AnalyticsManager {
    private static final String TAG = "AnalyticsManager";
    public static final String SANDBOX_APP_START = "sandbox_start";
    public static final String SANDBOX_APP_FINISHED = "sandbox_finished";
    public static final String SANDBOX_APP_ERROR = "sandbox_error";
    public static final String APP_DETAIL_DOWNLOAD_BUTTON_CLICK = "app_detail_download_button_click";
    public static final String DOWNLOAD_START = "download_start";
    public static final String DOWNLOAD_FINISHED = "download_finished";
    public static final String DOWNLOAD_ERROR = "download_error";
    public static final String SEARCH = "search";

    private static AnalyticsManager sInstance;
    private final Context mContext;
    private final List<IAnalyticsProvider> mProviders = new ArrayList<>();
    /**
     * Computed once from MiscHelper.isNewUser with 7 and reported unchanged as new_user on every
     * track call for the life of the instance.
     */
    private final boolean mNewUser;

    private AnalyticsManager(Context context) {
        // The application context is kept so that the long-lived singleton does not hold on to an
        // Activity or other short-lived context.
        mContext = context.getApplicationContext();
        mNewUser = MiscHelper.isNewUser(context, 7);
        if (AppConfig.isEulaAgreed()) {
            Log.d(TAG, "[ctor] init providers");
            initProviders("UmengAnalyticsProvider");
        } else {
            // providers are initialized once the EULA is accepted
            EventBus.getDefault().register(this);
        }
    }

    /**
     * A second call throws instead of replacing sInstance, so providers and the EventBus
     * registration are set up only once.
     */
    public static void init(Context context) {
        if (sInstance != null) {
            throw new RuntimeException("You should call init only once!!!");
        }
        sInstance = new AnalyticsManager(context);
    }

    public static AnalyticsManager getInstance() {
        if (sInstance == null) {
            throw new RuntimeException("You must call init first!!!");
        }
        return sInstance;
    }

    private void initProviders(String providerGroup) {
        // Names are separated by ';', so "A;B" would load two providers. Both callers here pass
        // one name, which gives a single-element array.
        String[] providerNames = providerGroup.split(";");
        if ((providerNames != null) && (providerNames.length > 0)) {
            for (int i = 0; i < providerNames.length; ++i) {
                try {
                    // The name "UmengAnalyticsProvider" resolves to
                    // com.elnenex.sandbox.analytics.providers.UmengAnalyticsProvider, which needs a
                    // public no-arg constructor. A provider that fails to load or init is logged
                    // and skipped, and the rest still load.
                    IAnalyticsProvider provider = (IAnalyticsProvider) Class.forName(String.format("com.elnenex.sandbox.analytics.providers.%s", providerNames[i])).newInstance();
                    // The provider is added only after init returns, so one whose init throws is
                    // never called later.
                    provider.init(mContext);
                    mProviders.add(provider);
                } catch (Exception ex) {
                    Log.d(TAG, "initProviders failed " + ex.getMessage());
                }
            }
        }
    }

    public void error(String code, String message){
        if (mProviders.size() > 0) {
            for (int i = 0; i < mProviders.size(); ++i) {
                mProviders.get(i).error(code, message);
            }
        } else {
            Log.w(TAG, "mProviders not init!");
        }
    }

    /**
     * The desc, error and romVersion lines are always present. The other three depend on the isEmpty
     * check. Exceptions are logged rather than thrown, so reporting never breaks the caller.
     */
    public void errorTrace(int version, String appName, String packageName, String versionName, int code, String desc) {
        try {
            // Example: code 5, desc "x", version 30 and appName "A" give codeStr "5" and the
            // message "desc:x\nerror:5\nromVersion:30\nappName:A\n".
            String codeStr = Integer.toString(code);
            StringBuilder message = new StringBuilder();
            message.append("desc:").append(desc).append("\n");
            message.append("error:").append(code).append("\n");
            message.append("romVersion:").append(version).append("\n");
            if (!StringUtils.isEmpty(appName)) {
                message.append("appName:").append(appName).append("\n");
            }
            if (!StringUtils.isEmpty(packageName)) {
                message.append("packageName:").append(packageName).append("\n");
            }
            if (!StringUtils.isEmpty(versionName)) {
                message.append("versionName:").append(versionName).append("\n");
            }
            error(codeStr, message.toString());
        } catch (Exception ex) {
            Log.e(TAG, "errorTrace error.", ex);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEulaEvent(EulaEvent event) {
        // The guard stops a duplicate set of providers being added if an EulaEvent arrives after
        // providers are already loaded.
        if (mProviders.isEmpty()) {
            Log.d(TAG, "[onEulaEvent] init providers");
            initProviders("UmengAnalyticsProvider");
        } else {
            Log.d(TAG, "[onEulaEvent] ignore");
        }
    }

    public void track(String event, String paramName, String paramValue){
        Map<String, String> params = new HashMap<>();
        // If paramName is new_user, is_login or vip_user, the value given here is overwritten by
        // the overload below.
        params.put(paramName, paramValue);
        track(event, params);
    }

    public void track(String event){
        track(event, null);
    }

    /**
     * The caller's map is modified in place: the three standard keys are put into it, replacing
     * entries with the same names.
     */
    public void track(String event, Map<String, String> params){
        if (params == null) {
            params = new HashMap<>();
        }
        params.put("new_user", mNewUser ? "true" : "false");
        // If either manager call throws, the stack trace is printed and the event is still sent.
        // If only the second call throws, is_login is set and vip_user is missing.
        try {
            params.put("is_login", (AccountManager.getInstance().getUserInfo() != null) ? "true" : "false");
		    params.put("vip_user", Boolean.toString(PretiumManager.getInstance().isActive()));
        } catch (Throwable ex) {
		    ex.printStackTrace();
		}

        // With no providers the event is dropped silently, unlike the error overloads, which log a
        // warning.
        if (mProviders.size() > 0) {
            for (int i = 0; i < mProviders.size(); ++i) {
                mProviders.get(i).track(event, params);
            }
        }
    }

    public void error(String code, Throwable exception){
        if (mProviders.size() > 0) {
            for (int i = 0; i < mProviders.size(); ++i) {
                mProviders.get(i).error(code, exception);
            }
        } else {
            Log.w(TAG, "mProviders not init!");
        }
    }

    public void errorTrace(int code, String stackPath, String traceFile) {
        try {
            // Example: code 902 with stackPath "main" gives the code string "902_main".
            String codeStr = code + "_" + stackPath;
            String stackTrace = "";
            // traceFile is a file path whose content becomes the trace. If it is missing or
            // unreadable, an empty trace is sent.
            if (traceFile != null && FileUtils.isFileExists(traceFile)) {
                try {
                    String summary = FileIOUtils.readFile2String(traceFile);
                    if (!StringUtils.isEmpty(summary)) {
                        stackTrace = summary;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            // Only code 902 with a non-empty trace is reshaped; every other code sends the file
            // content as read.
            if ((code == 902) && !StringUtils.isEmpty(stackTrace)) {
                if (stackTrace.contains("Native crash")) {
                    // put the key lines of a native crash report in front
                    String[] messageLines = stackTrace.split("\\r?\\n");
                    StringBuilder stackTraceBuilder = new StringBuilder("");
                    for (String line : messageLines) {
                        // Each line containing "type", "packageName" or "exceptionClassName" is
                        // joined with '|'. For example, the lines "type: n" and "packageName: p"
                        // become "type: n|packageName: p", followed by a newline and then the full
                        // report.
                        if (line.indexOf("type") != -1) {
                            if (stackTraceBuilder.length() > 0) {
                                stackTraceBuilder.append("|");
                            }
                            stackTraceBuilder.append(line);
                        } else if (line.indexOf("packageName") != -1) {
                            if (stackTraceBuilder.length() > 0) {
                                stackTraceBuilder.append("|");
                            }
                            stackTraceBuilder.append(line);
                        } else if (line.indexOf("exceptionClassName") != -1) {
                            if (stackTraceBuilder.length() > 0) {
                                stackTraceBuilder.append("|");
                            }
                            stackTraceBuilder.append(line);
                        }
                    }
                    if (stackTraceBuilder.length() > 0) {
                        stackTrace = stackTraceBuilder.toString() + "\n" + stackTrace;
                    }
                } else {
                    // Keeps only the trimmed text after the first "stackTrace:" marker, so
                    // "msg\nstackTrace:\n at a" becomes "at a". Without the marker, the whole text
                    // is kept.
                    String split = "stackTrace:";
                    int ix = stackTrace.indexOf(split);
                    if (ix != -1) {
                        stackTrace = stackTrace.substring(ix + split.length()).trim();
                    }
                }
            }
            // The error is reported even when stackTrace is empty, so the code string still
            // reaches providers.
            error(codeStr, stackTrace);
        } catch (Exception ex) {
            Log.e(TAG, "errorTrace error.", ex);
        }
    }
}
