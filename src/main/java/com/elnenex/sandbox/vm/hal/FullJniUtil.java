/*
 * Static entry points that each hand their arguments to the singleton of a camera, sensor,
 * mobile-info, vibrator, location or Wi-Fi helper and return that helper's result or a fixed
 * value. Camera calls other than CameraList and CameraStart drop the helper's outcome and report
 * 1. The native instance methods carry data the other way: camera frames, NMEA text, Wi-Fi info
 * and sensor readings go into native code through the shared instance from getInstance, as
 * LocationManagerUtil does with GPSNmeaChanged.
 */
package com.elnenex.sandbox.vm.hal;

public class FullJniUtil {
    /**
     * The nested holder class is initialized only on first access from getInstance, and class
     * initialization runs once, so concurrent first calls all receive the same instance without
     * locking.
     */
    private static class SingletonClassInstance {
        private static final FullJniUtil manage = new FullJniUtil();
    }

    public static FullJniUtil getInstance() {
        return SingletonClassInstance.manage;
    }

    /**
     * The result is fixed at 1; whatever CameraConnect does in the helper, its outcome is not
     * passed back here, and the same holds for the other camera calls returning 1.
     */
    static int CameraConnect(String cameraId) {
        CameraManagerUtil.getInstance().CameraConnect(cameraId);
        return 1;
    }

    static int CameraDisConnect(String cameraId) {
        CameraManagerUtil.getInstance().CameraDisconnect(cameraId);
        return 1;
    }

    static int CameraFlash(String cameraId, String mode) {
        CameraManagerUtil.getInstance().CameraFlash(cameraId, mode);
        return 1;
    }

    static int CameraFocus(String cameraId, String focusMode, int x, int y, int width, int height, int angle) {
        CameraManagerUtil.getInstance().CameraFocus(cameraId, focusMode, x, y, width, height, angle);
        return 1;
    }

    /**
     * All frame settings, including the flash state given as a String, reach CameraFrame
     * unchanged; no range checks happen at this layer.
     */
    static int CameraFrame(String cameraId, float focal, float EV, float FPS, float ISO, int WIDTH, String mFlashOpen) {
        CameraManagerUtil.getInstance().CameraFrame(cameraId, focal, EV, FPS, ISO, WIDTH, mFlashOpen);
        return 1;
    }

    /**
     * The returned string is exactly what CameraManagerUtil builds, so its format is set there.
     */
    static String CameraList() {
        return CameraManagerUtil.getInstance().CameraList();
    }

    /**
     * Unlike the other camera methods, passes through the result from CameraManagerUtil instead of a
     * constant.
     */
    static int CameraStart(String cameraId, int format, int width, int height) {
        return CameraManagerUtil.getInstance().CameraStart(cameraId, format, width, height);
    }

    static int CameraStop(String cameraId) {
        CameraManagerUtil.getInstance().CameraStop(cameraId);
        return 1;
    }

    /**
     * The sensor type int is passed through untouched and the boolean answer comes wholly from
     * SensorManagerUtil.
     */
    static boolean CheckSensorsSupport(int sensorType) {
        return SensorManagerUtil.getInstance().CheckSensorsSupport(sensorType);
    }

    static void DisableSensors(int id) {
        SensorManagerUtil.getInstance().DisableSensors(id);
    }

    static void EnableSensors(int id) {
        SensorManagerUtil.getInstance().EnableSensors(id);
    }

    /**
     * Each Ref_Get method here and below, apart from the signal ones, forwards both id and num and
     * returns the helper's String as is.
     */
    static String Ref_GetCellInfo(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_GetCellInfo(id, num);
    }

    static String Ref_GetCid(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_GetCid(id, num);
    }

    static String Ref_GetIccid(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_GetIccid(id, num);
    }

    static String Ref_GetLac(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_GetLac(id, num);
    }

    static String Ref_GetNetworkOperatorName(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_GetNetworkOperatorName(id, num);
    }

    static String Ref_GetNetworkOperatorNumber(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_GetNetworkOperatorNumber(id, num);
    }

    static String Ref_GetNetworkType(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_GetNetworkType(id, num);
    }

    static String Ref_GetPhoneNumber(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_GetPhoneNumber(id, num);
    }

    /**
     * id and num are ignored. Each Ref_GetSignalN maps to getSignal(N) for N from 1 to 12, so
     * Ref_GetSignal10 reads index 10 whatever the arguments are.
     */
    static String Ref_GetSignal1(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(1);
    }

    static String Ref_GetSignal10(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(10);
    }

    static String Ref_GetSignal11(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(11);
    }

    static String Ref_GetSignal12(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(12);
    }

    static String Ref_GetSignal2(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(2);
    }

    static String Ref_GetSignal3(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(3);
    }

    static String Ref_GetSignal4(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(4);
    }

    static String Ref_GetSignal5(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(5);
    }

    static String Ref_GetSignal6(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(6);
    }

    static String Ref_GetSignal7(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(7);
    }

    static String Ref_GetSignal8(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(8);
    }

    static String Ref_GetSignal9(int id, int num) {
        return MobileInfoManagerUtil.getInstance().getSignal(9);
    }

    static String Ref_Getimei(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_Getimei(id, num);
    }

    static String Ref_Getimsi(int id, int num) {
        return MobileInfoManagerUtil.getInstance().Ref_Getimsi(id, num);
    }

    /**
     * The number arrives as a String and the helper's String reply is returned without change.
     */
    static String Ref_MyCallPhone(String num) {
        return MobileInfoManagerUtil.getInstance().Ref_MyCallPhone(num);
    }

    /**
     * The duration is taken as a String and handed to vibrate unparsed, so any conversion or
     * validation of millis happens in VibratorManagerUtil.
     */
    static String Ref_MyVibrator(String millis) {
        return VibratorManagerUtil.getInstance().vibrate(millis);
    }

    /**
     * Both ints go to SensorManagerUtil.SetDelay in the same order.
     */
    static void SetDelay(int id, int num) {
        SensorManagerUtil.getInstance().SetDelay(id, num);
    }

    /**
     * startGPS records that location is wanted, so updates can resume later after a foreground or
     * permission change; SetGpsStop clears that request.
     */
    static void SetGpsStart() {
        LocationManagerUtil.getInstance().startGPS();
    }

    static void SetGpsStop() {
        LocationManagerUtil.getInstance().stopGPS();
    }

    /**
     * The Wi-Fi mode and times values are passed on unchanged; nothing is returned to the caller.
     */
    static void SetWifiStart(int mode, int times) {
        WifiManagerUtil.getInstance().SetWifiStart(mode, times);
    }

    /**
     * Reports 1 regardless of what getPicture does, like the other fire-and-forget camera calls.
     */
    static int getPicture(String cameraId, int format, int width, int height) {
        CameraManagerUtil.getInstance().getPicture(cameraId, format, width, height);
        return 1;
    }

    /**
     * These methods have their bodies in native code; calling one throws UnsatisfiedLinkError
     * unless a library providing it has been loaded.
     */
    public native void CameraOnStop(String cameraId);

    public native void CameraPicture(String cameraId, byte[] data);

    public native void CameraPreview(String cameraId, byte[] data);

    public native void GPSNmeaChanged(String nmea);

    public native void MyWIFIChanged(String wifiInfo);

    /**
     * One sensor event: its type, a timestamp and three axis values.
     */
    public native void SensorChanged(int type, long timeStamp, float x, float y, float z);

    public native int start_pipe();
}
