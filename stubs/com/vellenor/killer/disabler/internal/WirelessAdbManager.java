/*
 * Stand-in for the device's ADB daemon reached over wireless debugging (TLS, pairing with a
 * code): a device, not rebuilt here. pair() checks the code and the port that Settings' "Pair
 * device with pairing code" dialog shows and mDNS announces (devicePairingCode, pairingPort); the
 * shell carries out the unlock pipeline's commands on a small in-memory device state. An unpaired
 * shell throws SSLException, as adbd's TLS handshake refuses an unknown key.
 */
package com.vellenor.killer.disabler.internal;

import android.content.Context;

import com.vellenor.killer.disabler.domain.model.AdbPairingInfo;

import java.io.IOException;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.SSLException;

public final class WirelessAdbManager {
    public static WirelessAdbManager instance;

    public final Context appContext;
    public final String devicePairingCode = String.format(Locale.ROOT, "%06d", new SecureRandom().nextInt(1000000));
    public final int pairingPort = 37000 + new SecureRandom().nextInt(8000);
    public final Map<String, String> deviceConfig = new HashMap<>();
    public final Map<String, String> globalSettings = new HashMap<>();
    public String syncDisabledMode = "none";
    public volatile boolean paired;

    public WirelessAdbManager(Context appContext) {
        this.appContext = appContext;
    }

    public synchronized void pair(AdbPairingInfo info) throws Exception {
        if (info.pairingPort != pairingPort || !devicePairingCode.equals(info.pairingCode.trim())) {
            throw new SSLException("pairing code rejected by " + info.host + ":" + info.pairingPort);
        }
        paired = true;
    }

    public synchronized String runShellCommand(String cmd) throws Exception {
        if (!paired) {
            throw new SSLException("connection to adbd not authorized: pair again");
        }
        String[] words = cmd.trim().split("\\s+");
        if (words[0].equals("device_config") && words.length == 3 && words[1].equals("set_sync_disabled_for_tests")) {
            syncDisabledMode = words[2];
            return "";
        }
        if (words[0].equals("device_config") && words.length == 5 && words[1].equals("put")) {
            deviceConfig.put(words[2] + "/" + words[3], words[4]);
            return "";
        }
        if (words[0].equals("device_config") && words.length == 4 && words[1].equals("get")) {
            String value = deviceConfig.get(words[2] + "/" + words[3]);
            return value != null ? value : "null";
        }
        if (words[0].equals("settings") && words.length == 5 && words[1].equals("put")) {
            globalSettings.put(words[2] + "/" + words[3], words[4]);
            return "";
        }
        throw new IOException("/system/bin/sh: " + cmd + ": not supported by this device stand-in");
    }
}
