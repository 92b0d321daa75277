/*
 * Looks up configuration values by key, first in a JSON object cached in the "cloud_config"
 * preferences and then in UMRemoteConfig when the key is absent there. initialize must run once
 * before getInstance. loadData then fills the cached object and starts UMRemoteConfig; until it
 * runs, every lookup goes to UMRemoteConfig. syncConfig downloads a new payload at most once a day
 * unless forced, stores it, and reloads through loadData.
 */
package com.elnenex.sandbox.model;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.cconfig.RemoteConfigSettings;
import com.umeng.cconfig.UMRemoteConfig;
import com.umeng.cconfig.listener.OnConfigStatusChangedListener;
import com.elnenex.sandbox.util.MiscHelper;

import org.json.JSONObject;

public class CloudConfig {
	private static CloudConfig instance;
	private Context context;

	private CloudConfig(Context context) {
		this.context = context;
	}

	public static synchronized CloudConfig getInstance() {
		if (instance == null) {
			throw new RuntimeException("CloudConfig not initialized");
		}

		return instance;
	}

	public static synchronized void initialize(Context context) {
		if (instance != null) {
			throw new RuntimeException("CloudConfig already initialized");
		}

		instance = new CloudConfig(context);
	}

	private JSONObject config;

	/**
	 * Remotely, an empty or missing value gives dv, but other text goes through
	 * Boolean.parseBoolean, so "yes" yields false, not dv.
	 */
	public boolean getBoolean(String k, boolean dv) {
		if (config != null && config.has(k)) {
			try {
				return config.getBoolean(k);
			} catch (Throwable e) {
				return dv;
			}
		}

		try {
			String v = UMRemoteConfig.getInstance().getConfigValue(k);
			if (TextUtils.isEmpty(v)) {
				return dv;
			}
			return Boolean.parseBoolean(v);
		} catch (Throwable e) {
			return dv;
		}
	}

	/**
	 * Unlike getBoolean, an empty or missing remote value reaches Integer.parseInt, whose
	 * exception returns dv, as does "3.5".
	 */
	public int getInt(String k, int dv) {
		if (config != null && config.has(k)) {
			try {
				return config.getInt(k);
			} catch (Throwable e) {
				return dv;
			}
		}

		try {
			String v = UMRemoteConfig.getInstance().getConfigValue(k);
			return Integer.parseInt(v);
		} catch (Throwable e) {
			return dv;
		}
	}
	public String getString(String k) {
		if (config != null && config.has(k)) {
			try {
				return config.getString(k);
			} catch (Throwable e) {
				return null;
			}
		}

		try {
			return UMRemoteConfig.getInstance().getConfigValue(k);
		} catch (Throwable e) {
			return null;
		}
	}
	/**
	 * Any non-null remote value, even an empty string, replaces dv.
	 */
	public String getStringWithDefault(String k, String dv) {
		if (config != null && config.has(k)) {
			try {
				return config.getString(k);
			} catch (Throwable e) {
				return dv;
			}
		}

		try {
			String v = UMRemoteConfig.getInstance().getConfigValue(k);
			if (v != null) {
				dv = v;
			}
		} catch (Throwable e) {
        }

		return dv;
	}

	/**
	 * A remote failure counts as absent.
	 */
	public boolean hasKey(String k) {
		boolean exists = config != null ? config.has(k) : false;
		if (!exists) {
			try {
				exists = UMRemoteConfig.getInstance().getConfigValue(k) != null;
			} catch (Throwable e) {
			}
		}

		return exists;
	}

	public void loadData() {
		try {
			SharedPreferences sp = context.getSharedPreferences("cloud_config", Context.MODE_PRIVATE);
			String v = sp.getString("config", "");
			// With no cached payload the object is empty, so every lookup falls back to
			// UMRemoteConfig; a parse failure keeps the previous object.
			if (TextUtils.isEmpty(v)) {
				config = new JSONObject();
				Log.d("CloudConfig", "[loadData] empty");
			} else {
				config = new JSONObject(v);
				Log.d("CloudConfig", "[loadData] succeed: " + config);
			}
		} catch (Throwable e) {
			e.printStackTrace();
			Log.d("CloudConfig", "[loadData] failed");
		}

		try {
			// Runs on every loadData call, including each successful syncConfig.
			UMRemoteConfig.getInstance().setConfigSettings(new RemoteConfigSettings.Builder()
				.setAutoUpdateModeEnabled(true)
				.build());
			UMRemoteConfig.getInstance().setOnNewConfigfecthed(new OnConfigStatusChangedListener() {
				@Override
				public void onFetchComplete() {
					Log.d("CloudConfig", "onFetchComplete");
				}

				@Override
				public void onActiveComplete() {
					Log.d("CloudConfig", "onActiveComplete");
				}
			});
			Log.d("CloudConfig", "[loadData] UMRemoteConfig init");
			UMRemoteConfig.getInstance().init(context);
		} catch (Throwable e) {
			e.printStackTrace();
			Log.d("CloudConfig", "onFetchException");
		}
	}

	/**
	 * Changes only the in-memory object, so the next loadData discards it; before loadData it does
	 * nothing.
	 */
	public void put(String k, String v) {
		if (config == null) {
			return;
		}

		try {
			config.put(k, v);
		} catch (Throwable e) {

		}
	}

	public void syncConfig(boolean force) {
		SharedPreferences sp = context.getSharedPreferences("cloud_config", Context.MODE_PRIVATE);
		long lastUpdateTime = sp.getLong("last_update_time", 0);
		long currentTime = System.currentTimeMillis();
		// With no saved time the default 0 makes the gap exceed 24 hours, so a first call syncs.
		boolean needUpdate = force || (currentTime - lastUpdateTime > 24 * 60 * 60 * 1000);
		if (!needUpdate) {
			Log.d("CloudConfig", "[syncConfig] no need to sync");
			return;
		}

		Log.d("CloudConfig", "[syncConfig] fire  sync");

		ServerApi serverApi = new ServerApi(context);
		String data = serverApi.getCloudConfig(MiscHelper.getDeviceId(context));
		// The timestamp stays unchanged here, so the next call tries again.
		if (TextUtils.isEmpty(data)) {
			Log.d("CloudConfig", "[syncConfig] ignore empty config");
			return;
		}

		try {
			// Parse only to reject malformed payloads before saving.
			new JSONObject(data);
			sp.edit().putString("config", data).commit();
			sp.edit().putLong("last_update_time", currentTime).commit();
			Log.d("CloudConfig", "[syncConfig] save config");
			// Rebuilds the in-memory object from the stored text and starts UMRemoteConfig again.
			loadData();
		} catch (Throwable e) {
			e.printStackTrace();
			Log.d("CloudConfig", "[syncConfig] ignore bad config");
		}
	}
}
