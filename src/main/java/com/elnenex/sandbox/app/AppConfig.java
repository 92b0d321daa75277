/*
 * Holds process-wide configuration in a singleton: channel values read from the APK by
 * WalleChannelReader and from the app_config preferences, a fullFeature mode string, and the
 * version history. init must run first, because the preference helpers and the feature checks use
 * appContext and the fields that init sets. The feature checks return true when fullFeature ends
 * in "open"; otherwise they ask CloudConfig, with defaults derived from channel and savedChannel.
 * fullFeature is persisted, and it can later change to vip_open through a posted main-thread task
 * or to user_open through enableUserFeature; each change is copied into MiscHelper.
 */
package com.elnenex.sandbox.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;

import com.blankj.utilcode.util.ProcessUtils;
import com.meituan.android.walle.WalleChannelReader;
import com.elnenex.sandbox.model.CloudConfig;
import com.elnenex.sandbox.user.AccountManager;
import com.elnenex.sandbox.user.PretiumManager;
import com.elnenex.sandbox.util.MiscHelper;

public class AppConfig {
    private static final AppConfig sInstance = new AppConfig();
    /**
     * Set to the context init receives, not to its application context; the local variable of the
     * same name in init shadows this field.
     */
    private static Context appContext;
    public String channel;
    public String savedChannel;
    public String subChannel;
    public String fullFeature;
    public String versionHistory;
    public boolean isNewVersion;

    public static AppConfig getInstance() {
        return sInstance;
    }

    /**
     * Mode 0 is Context.MODE_PRIVATE.
     */
    private static SharedPreferences getPreferences() {
        return appContext.getSharedPreferences("app_config", 0);
    }

    private static String getSavedChannel() {
        return getPreferences().getString("channel", "");
    }

    public boolean isAlwaysEnabled() {
		return true;
	}
	
	public boolean isLegacyMode() {
		return false;
	}

    public boolean isTrialMode() {
		return false;
	}

    public boolean isThirdPluginEnabled() {
        // fullFeature, channel and savedChannel are null until init runs, so calling these checks
        // earlier throws NullPointerException.
        if (fullFeature.endsWith("open")) {
            return true;
        }
        return CloudConfig.getInstance().getBoolean("enable_3rd_plugin", true);
    }

    public boolean isAdEnabled() {
        if (fullFeature.endsWith("open")) {
            return true;
        }
        return CloudConfig.getInstance().getBoolean("enable_ad", true);
    }

    public boolean isMultiVmEnabled() {
        // The default is false only for the three listed prefixes: "bmvv01" gives false and "cn"
        // gives true. The cloud key enable_multivm overrides the default either way.
        boolean defValue = !channel.startsWith("bmvv") && !channel.startsWith("bmop") && !channel.startsWith("bmry");
        if (fullFeature.endsWith("open")) {
            return true;
        }
		return CloudConfig.getInstance().getBoolean("enable_multivm", defValue);
	}

    public boolean isPlayEnabled() {
        // The default is false only when both savedChannel and channel start with "bm": a saved
        // "bm1" with a current "cn" gives true.
        boolean defValue = !savedChannel.startsWith("bm") || !channel.startsWith("bm");
		return CloudConfig.getInstance().getBoolean("enable_play", defValue);
	}

    public boolean isVipEnabled() {
        if (fullFeature.endsWith("open")) {
            return true;
        }
		return CloudConfig.getInstance().getBoolean("enable_vip", true);
	}

    public boolean isRootEnabled() {
        boolean defValue = !savedChannel.startsWith("bm") || !channel.startsWith("bm");
        if (fullFeature.endsWith("open")) {
            return true;
        }
		return CloudConfig.getInstance().getBoolean("enable_root", defValue);
	}

    public boolean isAndroid12OrAbove() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.S;
    }

    public boolean isXposedEnabled() {
        boolean defValue = !savedChannel.startsWith("bm") || !channel.startsWith("bm");
        if (fullFeature.endsWith("open")) {
            return true;
        }
		return CloudConfig.getInstance().getBoolean("enable_xposed", defValue);
	}
	
	public static void init(Context context) {
		appContext = context;
        Context appContext = context.getApplicationContext();
        String channel = WalleChannelReader.getChannel(appContext);
        // An empty channel falls back to "cn".
        if (TextUtils.isEmpty(channel)) {
            channel = "cn";
        }
        String savedChannel = getSavedChannel();
        // The first channel seen is stored once and never overwritten here, so savedChannel keeps
        // the first-run channel while channel follows the running APK.
        if (TextUtils.isEmpty(savedChannel)) {
            saveChannel(channel);
            savedChannel = channel;
        }
        String subChannel = WalleChannelReader.get(appContext, "sub_channel");
        // An empty sub_channel falls back to savedChannel.
        if (TextUtils.isEmpty(subChannel)) {
            subChannel = savedChannel;
        }
        sInstance.channel = channel;
        sInstance.savedChannel = savedChannel;
        sInstance.subChannel = subChannel;
        Log.d("AppConfig", String.format("[init] channel is %s %s %s", channel, savedChannel, subChannel));

        SharedPreferences prefs = getPreferences();
        String feature;
        // When the cloud key exists it overrides any stored value, giving cloud_open or
        // cloud_close.
        if (CloudConfig.getInstance().hasKey("full_feature")) {
            if (CloudConfig.getInstance().getBoolean("full_feature", false)) {
                feature = "cloud_open";
            } else {
                feature = "cloud_close";
            }
        } else {
            feature = prefs.getString("full_feature", "");
            boolean upgraded = prefs.getBoolean("upgraded_2_full_version", false);
            // The flag upgraded_2_full_version yields legacy_open only when no full_feature value
            // is stored.
            if (TextUtils.isEmpty(feature) && upgraded) {
                feature = "legacy_open";
            }
            // Empty or "close" values are recomputed. A channel without the "bm" prefix gives
            // apk_open, a channel differing from savedChannel gives channel_open, and otherwise
            // the result is apk_close plus the posted check.
            if (TextUtils.isEmpty(feature) || feature.endsWith("close")) {
                if (!channel.startsWith("bm")) {
                    feature = "apk_open";
                } else if (!channel.equals(savedChannel)) {
                    feature = "channel_open";
                } else {
                    // 开放给VIP用户
                    new Handler(Looper.getMainLooper()).post(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if (!ProcessUtils.isMainProcess()) {
                                    return;
                                }
                                if (!PretiumManager.getInstance().isActive()) {
                                    return;
                                }
                                final AccountManager.UserInfo userInfo = AccountManager.getInstance().getUserInfo();
                                if (userInfo == null) {
                                    return;
                                }
                                if (userInfo.username.equals("this4test")) {
                                    return;
                                }
                                SharedPreferences prefs = getPreferences();
                                prefs.edit().putString("full_feature", "vip_open").commit();
                                sInstance.fullFeature = "vip_open";
                                // Mirrored into MiscHelper so that its copy matches the value
                                // persisted above.
                                MiscHelper.getInstance(AppConfig.appContext).fullFeature = sInstance.fullFeature;
                                Log.d("AppConfig", "[init] fullFeature is vip_open");
                            } catch (Throwable ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                    // Because apk_close ends in "close", the next init takes this branch again
                    // unless vip_open was stored meanwhile.
                    feature = "apk_close";
                }
            }
        }

        // The chosen value is written back, including cloud_open or cloud_close, so a later run
        // without the cloud key starts from it.
        prefs.edit().putString("full_feature", feature).commit();
        sInstance.fullFeature = feature;
        Log.d("AppConfig", "[init] fullFeature is " + feature);

        Pair<String, Boolean> historyPair = loadVersionHistory();
        sInstance.versionHistory = historyPair.first;
        sInstance.isNewVersion = historyPair.second;
	}

    public static boolean isEulaAgreed() {
        // The EULA flag lives in its own "eula" preferences file, separate from app_config.
        return appContext.getSharedPreferences("eula", Context.MODE_PRIVATE).getBoolean("agreed", false);
    }

    public static void agreeEula() {
        appContext.getSharedPreferences("eula", Context.MODE_PRIVATE).edit().putBoolean("agreed", true).commit();
    }

    private static void saveChannel(String channel) {
        getPreferences().edit().putString("channel", channel).commit();
    }

    // appends the current version to the stored history; the flag tells whether this is an upgrade
    private static Pair<String, Boolean> loadVersionHistory() {
        SharedPreferences prefs = getPreferences();
        String history = prefs.getString("version_history", "");
        String version = MiscHelper.getVersionName(appContext);
        // History is comma-separated: "1.0,1.1" plus version 1.2 gives "1.0,1.1,1.2" and true, and
        // a first run gives "1.2" and false. The match is on the last entry.
        if (history.equals(version) || history.endsWith("," + version)) {
            return new Pair<>(history, false);
        }

        boolean newVersion = false;
        if (!TextUtils.isEmpty(history)) {
            newVersion = true;
            history += ("," + version);
        } else {
            history = version;
        }
        prefs.edit().putString("version_history", history).commit();
        return new Pair<>(history, newVersion);
    }

    /**
     * user_open ends in "open", so the next init keeps it unless CloudConfig has the full_feature
     * key.
     */
    public static void enableUserFeature() {
        sInstance.fullFeature = "user_open";
        getPreferences().edit().putString("full_feature", "user_open").commit();
        MiscHelper.getInstance(appContext).fullFeature = sInstance.fullFeature;
    }
}
