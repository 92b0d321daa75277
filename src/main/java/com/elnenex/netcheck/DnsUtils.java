/*
 * Reads the DNS server addresses of the device's current default network through
 * ConnectivityManager.
 */
package com.elnenex.netcheck;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.LinkProperties;
import android.net.Network;

import java.net.InetAddress;
import java.util.List;

/**
 * The DNS servers of the active network.
 */
public class DnsUtils {
    /** Null when there is no active network or its link properties are unknown. */
    public static List<InetAddress> getDnsServers(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        Network network = cm.getActiveNetwork();
        // Either step can give null: no network is active, or the network went away before its
        // link properties were read. Both cases end in a null result rather than an empty list.
        LinkProperties properties = network == null ? null : cm.getLinkProperties(network);
        return properties == null ? null : properties.getDnsServers();
    }
}
