/*
 * Public mutable fields with nothing set here: the strings start null and versionCode starts at 0
 * until they are filled.
 */
package com.elnenex.sandbox.http;

/**
 * The device description that PublicParams fills once and sends in each request head.
 */
public class DeviceInfo {
    public String uuid;
    public String systemVersion;
    public String brand;
    public String model;
    public String romVersion;
    public String cpu;
    public int versionCode;
    public String versionName;
    public String cpubit;
    public String apkChannel;
    public String channel;
    public String sch;
    public String locale;
    public String fullFeature;
    public String imei;
    public String imsi;
    public String deviceId;
    public String mac;
}
