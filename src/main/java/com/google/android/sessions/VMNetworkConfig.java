package com.google.android.sessions;

import androidx.annotation.NonNull;

import java.util.Objects;

public class VMNetworkConfig {

    public String ifname;
    public String mac;
    public String ipv4;
    public String ipv4_gateway;
    public String ipv6_global;
    public String ipv6_local;
    public String ipv6_gateway;
    public String dns4_ip;
    public String dns6_ip;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;
        VMNetworkConfig that = (VMNetworkConfig) o;
        return Objects.equals(ifname, that.ifname) && Objects.equals(mac, that.mac) && Objects.equals(ipv4, that.ipv4) && Objects.equals(ipv4_gateway, that.ipv4_gateway) && Objects.equals(ipv6_global, that.ipv6_global) && Objects.equals(ipv6_local, that.ipv6_local) && Objects.equals(ipv6_gateway, that.ipv6_gateway) && Objects.equals(dns4_ip, that.dns4_ip) && Objects.equals(dns6_ip, that.dns6_ip);
    }

    @Override
    public int hashCode() {
        return Objects.hash(ifname, mac, ipv4, ipv4_gateway, ipv6_global, ipv6_local, ipv6_gateway, dns4_ip, dns6_ip);
    }

    @NonNull
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder(StringDecoder.decode(new byte[]{}, new byte[]{}));
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(Objects.toString(ifname, "")).append('\'');
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(Objects.toString(mac, "")).append('\'');
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(Objects.toString(ipv4, "")).append('\'');
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(Objects.toString(ipv4_gateway, "")).append('\'');
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(Objects.toString(ipv6_global, "")).append('\'');
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(Objects.toString(ipv6_local, "")).append('\'');
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(Objects.toString(ipv6_gateway, "")).append('\'');
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(Objects.toString(dns4_ip, "")).append('\'');
        sb.append(StringDecoder.decode(new byte[]{}, new byte[]{})).append(Objects.toString(dns6_ip, "")).append('\'');
        sb.append('}');
        return sb.toString();
    }
}
