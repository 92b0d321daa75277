/*
 * Gathers device, app and user attributes into a JSON head object and signs payload strings;
 * SignatureInterceptor uses both for each POST. getDeviceInfo fills one DeviceInfo on its first
 * call and returns that same object afterwards, so everything read then, including the EULA-gated
 * phone identifiers, stays fixed for the process. getPublicParams turns a DeviceInfo into JSON and
 * adds user-profile fields that are read again on each call.
 */
package com.elnenex.sandbox.http;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.blankj.utilcode.util.DeviceUtils;
import com.blankj.utilcode.util.PhoneUtils;
import com.elnenex.sandbox.R;
import com.elnenex.sandbox.app.AppConfig;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.user.UserProfile;
import com.elnenex.sandbox.util.MiscHelper;

import java.util.Locale;

import org.json.JSONObject;

public class PublicParams {

    /**
     * Created and filled once under the class lock in getDeviceInfo, then reused for the life of
     * the process.
     */
    private static DeviceInfo instance;

    @SuppressLint("MissingPermission")
    public static synchronized DeviceInfo getDeviceInfo(Context context) {
        String uuid = MiscHelper.getUuid(context);
        if (instance == null) {
            instance = new DeviceInfo();
            instance.uuid = uuid;
            // Joins release, display id and SDK level with spaces, e.g. release 13 and SDK 33 give
            // "Android 13 ", then the display id, then " 33".
            instance.systemVersion = "Android " + Build.VERSION.RELEASE + " " + Build.DISPLAY + " " + Build.VERSION.SDK_INT;
            instance.brand = Build.BRAND;
            instance.model = Build.MODEL;
            instance.romVersion = Build.FINGERPRINT;
            instance.cpu = MiscHelper.getCpuName();
            instance.versionCode = MiscHelper.getVersionCode(context);
            instance.versionName = MiscHelper.getVersionName(context);
            instance.cpubit = MiscHelper.is64Bit() ? "64" : "32";
            instance.apkChannel = AppConfig.getInstance().channel;
            instance.channel = AppConfig.getInstance().savedChannel;
            instance.sch = AppConfig.getInstance().subChannel;
            instance.locale = Locale.getDefault().toString();
            instance.fullFeature = AppConfig.getInstance().fullFeature;
            // Phone identifiers are read only if the EULA is already agreed when the instance is
            // first built; the cached instance is not rebuilt, so a later agreement leaves them
            // unset.
            if (AppConfig.isEulaAgreed()) {
                // Any failure, such as a missing permission, is swallowed; the reads run in order,
                // so a failure leaves that identifier and every later one unset.
                try {
                    instance.imei = PhoneUtils.getIMEI();
                    instance.imsi = PhoneUtils.getIMSI();
                    instance.deviceId = PhoneUtils.getDeviceId();
                    instance.mac = DeviceUtils.getMacAddress();
                } catch (Throwable ignored) {

                }
            }
        }
        return instance;
    }

    public static JSONObject getPublicParams(Context context, DeviceInfo deviceInfo) {
        // If a base field throws, an empty JSONObject is returned instead, so callers always get a
        // non-null object.
        try {
            JSONObject params = new JSONObject();
            params.put("uuid", deviceInfo.uuid);
            params.put("systemVersion", deviceInfo.systemVersion);
            params.put("brand", deviceInfo.brand);
            params.put("model", deviceInfo.model);
            params.put("romVersion", deviceInfo.romVersion);
            params.put("cpu", deviceInfo.cpu);
            params.put("cpubit", deviceInfo.cpubit);
            params.put("gpu", "");
            params.put("mac", deviceInfo.mac);
            params.put("imsi", deviceInfo.imsi);
            params.put("imei", deviceInfo.imei);
            params.put("apkChannel", deviceInfo.apkChannel);
            params.put("channel", deviceInfo.channel);
            params.put("sch", deviceInfo.sch);
            params.put("locale", deviceInfo.locale);
            params.put("fullFeature", deviceInfo.fullFeature);
            params.put("versionName", deviceInfo.versionName);
            params.put("versionCode", deviceInfo.versionCode);
            params.put("deviceId", deviceInfo.deviceId);
            // sdkVersion and hostVersion both carry the same versionName as the versionName key.
            params.put("sdkVersion", deviceInfo.versionName);
            params.put("hostPackageName", context.getPackageName());
            params.put("hostAppName", context.getString(R.string.app_name));
            params.put("hostVersion", deviceInfo.versionName);
            params.put("runtime", "301");
            // Profile fields are best effort: a failure stops adding further fields, but the base
            // fields and any extra fields put before the error stay in the returned object.
            try {
                params.put("data_ver", 1);
                params.put("days", MiscHelper.getUsedDays(context));
                params.put("new_user", UserProfile.isRecentInstall(context));
                // True when AccountManager holds a user info object.
                params.put("login", AccountManager.getInstance().getUserInfo() != null);
                params.put("vip", PretiumManager.getInstance().isActive());
                params.put("vip_status", PretiumManager.getInstance().getStatusCopy().status);
                params.put("location", UserProfile.getUserLocation(context, false));
                params.put("pred_pay_ratio", UserProfile.getPredPayRatio(context));
                params.put("pred_label", UserProfile.getPredPayLabel(context));
                params.put("pred_ltv", UserProfile.getPredLtv(context));
                params.put("entered_vip_page", UserProfile.hasVipEnterLog(context));
                params.put("entered_vip_page_recently", UserProfile.countVipEnterLastWeek(context));
                params.put("entered_vip_page_today", UserProfile.countVipEnterToday(context));
                params.put("entered_missions_page", UserProfile.hasMissionsEnterLog(context));
                params.put("entered_missions_page_recently", UserProfile.countMissionsEnterLastWeek(context));
                params.put("entered_missions_page_today", UserProfile.countMissionsEnterToday(context));
            } catch (Throwable t) {
                t.printStackTrace();
                Log.e("HttpHelpers", "[getPublicParams] get extra param fail: " + t.getMessage());
            }
            return params;
        } catch (Throwable t) {
            t.printStackTrace();
            Log.e("HttpHelpers", "[getPublicParams] fail: " + t.getMessage());
            return new JSONObject();
        }
    }

    /**
     * Appends a fixed salt before hashing via MiscHelper.hashHex; lowercasing makes the result
     * independent of the letter case hashHex produces.
     */
    public static String sign(String payload) {
        return MiscHelper.hashHex(payload + "SIGNATURE_SALT_PLACEHOLDER").toLowerCase();
    }
}
