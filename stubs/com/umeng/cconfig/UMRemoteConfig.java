// Stand-in for the Umeng remote-config SDK's UMRemoteConfig (not served by a public registry):
// the members CloudConfig calls, serving the values set through setDefaults.
package com.umeng.cconfig;

import android.content.Context;

import com.umeng.cconfig.listener.OnConfigStatusChangedListener;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class UMRemoteConfig {
    private static final UMRemoteConfig INSTANCE = new UMRemoteConfig();
    private final Map<String, String> values = new ConcurrentHashMap<>();
    private OnConfigStatusChangedListener listener;

    public static UMRemoteConfig getInstance() {
        return INSTANCE;
    }

    public void setDefaults(Map<String, String> defaults) {
        values.putAll(defaults);
    }

    public String getConfigValue(String key) {
        return values.get(key);
    }

    public void setConfigSettings(RemoteConfigSettings settings) {
    }

    public void setOnNewConfigfecthed(OnConfigStatusChangedListener listener) {
        this.listener = listener;
    }

    /** There is no remote source: the values set through it are the active ones at once. */
    public void init(Context context) {
        if (listener != null) {
            listener.onActiveComplete();
        }
    }
}
