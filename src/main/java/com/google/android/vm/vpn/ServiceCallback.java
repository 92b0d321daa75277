/*
 * Implements ListenerConfig.Listener by holding a VpnTunService and a Runnable; VpnTunService
 * passes a Runnable that closes its pending session.
 */
package com.google.android.vm.vpn;

import com.google.android.vm.model.ListenerConfig;

public final class ServiceCallback implements ListenerConfig.Listener {

    public final VpnTunService service;

    public final Runnable callback;

    public ServiceCallback(VpnTunService vpnTunService, Runnable callback) {
        this.service = vpnTunService;
        this.callback = callback;
    }
}
