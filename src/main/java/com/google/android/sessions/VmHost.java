/*
 * A VmHost holds three parts fixed at construction: the Config object it was given, its own
 * EventBus, and a private copy of the settings. Components reach them through the getters.
 * Settings are read one key at a time, and a missing key reads as an empty string.
 */
package com.google.android.sessions;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

// A running guest VM as its components see it: its configuration, its event bus and its settings.
public class VmHost {

    public static class VmInfo {
        public int version;
    }

    public static class Config {
        public int id;
        public int vmId;
        public String dataDir;
        /**
         * Starts as a new VmInfo, so version reads 0 until it is set.
         */
        public VmInfo vmInfo = new VmInfo();
        public String locationMode;
        // "latitude<separator>longitude"
        public String fixedLocation;
        public String bssid;
        public String ssid;
        public boolean wifiScanEnabled;
    }

    // Keeps the requests posted to this VM findable, and the listeners registered on it.
    public static class EventBus {
        /**
         * All methods lock the bus, so threads can post and look up events at the same time.
         */
        private final List<Object> events = new ArrayList<>();
        private final List<Object> listeners = new ArrayList<>();

        /**
         * Returns the earliest posted event that is an instance of type, subclasses included, or
         * null if there is none. Posting does not remove earlier events.
         */
        public synchronized Object find(Class<?> type) {
            for (Object event : events) {
                if (type.isInstance(event)) {
                    return event;
                }
            }
            return null;
        }

        public synchronized void post(Object event) {
            events.add(event);
        }

        public synchronized void register(Object listener) {
            listeners.add(listener);
        }

        public synchronized void unregister(Object listener) {
            listeners.remove(listener);
        }
    }

    private final Config config;
    private final EventBus eventBus = new EventBus();
    private final Map<String, String> settings = new HashMap<>();

    public VmHost(Config config, Map<String, String> settings) {
        this.config = config;
        // The settings are copied into this host's map, so later changes to the caller's map are
        // not seen.
        this.settings.putAll(settings);
    }

    public Config getConfig() {
        return config;
    }

    public EventBus getEventBus() {
        return eventBus;
    }

    public String getSettingValue(String key) {
        String value = settings.get(key);
        return value != null ? value : "";
    }
}
