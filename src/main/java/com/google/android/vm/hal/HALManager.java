/*
 * Each call pushes one host reading into the guest: NMEA text, one sensor sample of three values
 * with its timestamp, or raw Wi-Fi text.
 */
package com.google.android.vm.hal;

// The guest's hardware layer: takes the host's location, sensor and Wi-Fi data that the bridges read.
public interface HALManager {

    void GPSNmeaChanged(String nmea);

    void SensorChanged(int index, long timestamp, float value1, float value2, float value3);

    void WIFIChanged(String raw);
}
