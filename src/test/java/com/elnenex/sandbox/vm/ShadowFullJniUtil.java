/*
 * Each replaced native method appends one line to NativeVM.calls, starting with a word for its
 * kind, so tests can search the record for an exact string. Camera byte arrays are not recorded,
 * only the camera id.
 */
package com.elnenex.sandbox.vm;

import com.elnenex.sandbox.vm.hal.FullJniUtil;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the VM engine's side of FullJniUtil's native methods (the engine is not rebuilt):
 * each call the device bridges make is recorded in NativeVM.calls.
 */
@Implements(FullJniUtil.class)
public class ShadowFullJniUtil {
    @Implementation
    protected void CameraOnStop(String cameraId) { NativeVM.calls.add("camera stop " + cameraId); }

    @Implementation
    protected void CameraPicture(String cameraId, byte[] data) { NativeVM.calls.add("camera picture " + cameraId); }

    @Implementation
    protected void CameraPreview(String cameraId, byte[] data) { NativeVM.calls.add("camera preview " + cameraId); }

    @Implementation
    protected void GPSNmeaChanged(String nmea) { NativeVM.calls.add("nmea " + nmea); }

    @Implementation
    protected void MyWIFIChanged(String wifiInfo) { NativeVM.calls.add("wifi " + wifiInfo); }

    @Implementation
    protected void SensorChanged(int type, long timeStamp, float x, float y, float z) {
        // The timestamp is left out, and float concatenation writes whole values with ".0", so a
        // reading of 1, 2, 3 becomes "sensor 0 1.0 2.0 3.0".
        NativeVM.calls.add("sensor " + type + " " + x + " " + y + " " + z);
    }

    @Implementation
    protected int start_pipe() {
        NativeVM.calls.add("pipe");
        // Always returns 0 after recording "pipe".
        return 0;
    }
}
