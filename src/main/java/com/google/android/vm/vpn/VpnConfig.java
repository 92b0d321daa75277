/*
 * Value holder for a tunnel's addresses, routes and MTU, compared by value so that configs with
 * equal fields are equal and hash alike.
 */
package com.google.android.vm.vpn;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class VpnConfig {
    /**
     * The fields are package-private so same-package code fills them directly; both lists start
     * empty.
     */
    List<String> addresses;
    int mtu;
    List<String> routes;

    public VpnConfig() {
        this.addresses = new ArrayList<>();
        this.routes = new ArrayList<>();
    }

    /**
     * Only instances of exactly the same class can match, and the lists compare in order.
     */
    @Override
    public boolean equals(Object obj) {
        if (obj != null) {
            if (getClass() == obj.getClass()) {
                VpnConfig vpnConfig = (VpnConfig) obj;
                if (!(this.mtu == vpnConfig.mtu && Objects.equals(this.addresses, vpnConfig.addresses) && Objects.equals(this.routes, vpnConfig.routes))) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }

    /**
     * Hashes the same fields equals compares, so mutating a config used as a hash key changes its
     * bucket.
     */
    @Override
    public int hashCode() {
        return Objects.hash(this.mtu, this.addresses, this.routes);
    }
}
