/*
 * Bridges guest camera requests to the host android.hardware.Camera API through a single instance.
 * CameraList probes each host camera once and caches a text description. CameraConnect opens a
 * camera; CameraStart sets up an NV21 preview into an offscreen SurfaceTexture and blocks until
 * the first frame or a timeout. Preview frames and JPEG pictures come back through the callbacks
 * and are passed to FullJniUtil only while the state is STARTED. The id, state and preview size
 * stay in fields, so onBackground can release the camera and onForeground can reopen and restart
 * it. initializeCameraManager must run before CameraList and the background/foreground handlers.
 */
package com.elnenex.sandbox.vm.hal;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ImageFormat;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;
import android.text.TextUtils;
import android.util.Log;

import com.elnenex.sandbox.analytics.AnalyticsManager;
import com.elnenex.sandbox.vm.VMEngine;

import java.util.ArrayList;
import java.util.List;

public class CameraManagerUtil implements Camera.PreviewCallback, Camera.PictureCallback, Camera.ErrorCallback {


    private static final String TAG = "CameraManagerUtil";
    /**
     * Id string of the open camera; kept across onBackground so onForeground can reopen the same
     * one.
     */
    private String mCameraId;
    /**
     * Created by the first CameraStart and reused by later starts.
     */
    private SurfaceTexture mCameraSurfaceTexture;
    private Context mContext;

    /**
     * NONE: no camera; CONNECTED: opened; STARTED: preview running, the only state in which frames
     * and pictures are forwarded; STOPPED: preview stopped, camera still open.
     */
    private enum CameraState {
        ECDS_NONE,
        ECDS_CONNECTED,
        ECDS_STARTED,
        ECDS_STOPPED,
    }

    private CameraState mCameraState = CameraState.ECDS_NONE;

    private Camera mCamera;
    /**
     * Last size and guest format given to CameraStart, reused by onForeground for a restart.
     */
    private int mCameraWidth;
    private int mCameraHeight;
    private int mCameraPixelFormat;

    /**
     * Set on the first CameraConnect, so the analytics event is sent once per instance, even if
     * that connect fails.
     */
    private boolean mConnectTracked;

    private boolean mForeground;

    /**
     * Set by initializeCameraManager; onBackground and onForeground do nothing until then.
     */
    private boolean mInitialized;

    /**
     * Monitor that CameraStart waits on and onPreviewFrame notifies.
     */
    private final Object mLock = new Object();


    /**
     * Opens camera id briefly to build one line of key=value fields, such as "name=camera_0
     * framedims=1280x720,640x480 dir=back areasnums=1 zoom=100,150 focus=auto,continuous-video
     * \n". It returns an empty string if open gives null; exceptions propagate to the caller.
     */
    private static String getCameraEncodedStr(int id) {
        StringBuilder sb = new StringBuilder();
        Camera camera = null;
        try {
            camera = Camera.open(id);
            if (camera == null) {
                return "";
            }
            Camera.Parameters parameters = camera.getParameters();
            List<Camera.Size> previewSizes = parameters.getSupportedPreviewSizes();
            // Keeps only sizes that are supported for preview, picture and video alike.
            // Camera.Size equality compares width and height. A camera without separate video
            // sizes reports null: its video uses the preview sizes.
            previewSizes.retainAll(parameters.getSupportedPictureSizes());
            List<Camera.Size> videoSizes = parameters.getSupportedVideoSizes();
            if (videoSizes != null) {
                previewSizes.retainAll(videoSizes);
            }
            // Sizes that are never reported to the guest
            List<Camera.Size> excludedSizes = new ArrayList<>();
            excludedSizes.add(camera.new Size(1440, 1080));
            excludedSizes.add(camera.new Size(800, 600));
            excludedSizes.add(camera.new Size(2160, 1080));
            excludedSizes.add(camera.new Size(1440, 720));
            excludedSizes.add(camera.new Size(1632, 1224));
            // removeAll uses Size equality, so any supported size with one of these widths and
            // heights is dropped.
            previewSizes.removeAll(excludedSizes);
            // Sizes are joined as WxH items separated by commas; the result is empty if no size is
            // left.
            for (Camera.Size size : previewSizes) {
                if (sb.length() != 0) {
                    sb.append(",");
                }
                sb.append(size.width);
                sb.append("x");
                sb.append(size.height);
            }
            String framedims = sb.toString();
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(id, info);
            String dir = info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT
                    ? "front"
                    : "back";
            // Written as reported; 0 means the camera supports no focus areas.
            int areasnum = parameters.getMaxNumFocusAreas();
            sb.setLength(0);
            // Zoom ratios are in hundredths, e.g. 100,150,200; empty when the camera reports none.
            List<Integer> zoom = parameters.getZoomRatios();
            if (zoom != null) {
                for (Integer z : zoom) {
                    if (sb.length() != 0) {
                        sb.append(",");
                    }
                    sb.append(z);
                }
            }
            String zoomstr = sb.toString();
            sb.setLength(0);
            List<String> focus = parameters.getSupportedFocusModes();
            if (focus != null) {
                for (String f : focus) {
                    if (sb.length() != 0) {
                        sb.append(",");
                    }
                    sb.append(f);
                }
            }
            String focusstr = sb.toString();
            sb.setLength(0);
            sb.append("name=camera_");
            sb.append(id);
            sb.append(" framedims=");
            sb.append(framedims);
            sb.append(" dir=");
            sb.append(dir);
            sb.append(" areasnums=");
            sb.append(areasnum);
            sb.append(" zoom=");
            sb.append(zoomstr);
            sb.append(" focus=");
            sb.append(focusstr);
            sb.append(" \n");
            return sb.toString();
        } finally {
            // Released on every path, exceptions included, so the camera is free for a later
            // CameraConnect.
            if (camera != null) {
                camera.release();
            }
        }
    }

    /**
     * Concatenates one record per camera index; a camera that throws while being probed is left
     * out and the rest still appear.
     */
    private static String getCameraListEncodedStr() {
        StringBuilder sb = new StringBuilder();
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; ++i) {
            try {
                String encodedstr = getCameraEncodedStr(i);
                sb.append(encodedstr);
            } catch (Throwable e) {
                e.printStackTrace();
            }
        }
        return sb.toString();
    }

    public static CameraManagerUtil getInstance() {
        return SingletonClassInstance.instance;
    }

    private static class SingletonClassInstance {
        private static final CameraManagerUtil instance = new CameraManagerUtil();
    }

    public void CameraConnect(String camera_id) {
        if (!mConnectTracked) {
            mConnectTracked = true;
            AnalyticsManager.getInstance().track("camera_connect");
        }
        // A second connect is ignored even for another id; CameraDisconnect has to run first.
        if (mCamera != null) {
            Log.d(TAG, "[CameraConnect] already connected");
            return;
        }
        if (TextUtils.isEmpty(camera_id)) {
            Log.e(TAG, "[CameraConnect] no id");
            return;
        }
        try {
            // A non-numeric id throws NumberFormatException, caught below, which leaves mCamera
            // null and the state unchanged.
            mCamera = Camera.open(Integer.parseInt(camera_id));
            mCameraId = camera_id;
            mCameraState = CameraState.ECDS_CONNECTED;
            Log.d(TAG, String.format("[CameraConnect] connect succeed, id = %s", camera_id));
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, String.format("[CameraConnect] connect failed, id = %s, ex = %s", camera_id, e.getMessage()));
        }
    }

    /**
     * Fields are cleared before the release, so the instance counts as disconnected even if
     * release throws. Callbacks are removed before stopPreview so no more frames reach
     * onPreviewFrame.
     */
    public void CameraDisconnect(String camera_id) {
        Camera camera = mCamera;
        mCamera = null;
        mCameraId = null;
        mCameraState = CameraState.ECDS_NONE;
        if (camera == null) {
            Log.d(TAG, String.format("[CameraDisconnect] already disconnected, id = %s", camera_id));
            return;
        }
        try {
            camera.setErrorCallback(null);
            camera.setPreviewCallback(null);
            camera.stopPreview();
            camera.release();
            Log.d(TAG, String.format("[CameraDisconnect] disconnect succeed, id = %s", camera_id));
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, String.format("[CameraDisconnect] disconnect failed, id = %s, ex = %s", camera_id, e.getMessage()));
        }
    }

    public void CameraFlash(String camera_id, String mode) {
        Log.d(TAG, "[CameraFlash] id = " + camera_id + ", mode = " + mode);
    }

    /**
     * Cancels any running autofocus, sets one focus area with weight area if the device supports
     * focus areas, sets focusMode if given, then starts a new autofocus whose result is only
     * logged. Camera.Area takes coordinates in -1000..1000 and a weight in 1..1000; values the
     * driver rejects make setParameters throw, which is caught and logged.
     */
    public void CameraFocus(String id, String focusMode, int left, int top, int right, int bottom, int area) {
        Camera camera = mCamera;
        if (camera == null) {
            Log.e(TAG, "[CameraFocus] no camera");
            return;
        }
        try {
            camera.cancelAutoFocus();
            Camera.Parameters parameters = camera.getParameters();
            if (parameters.getMaxNumFocusAreas() > 0) {
                List<Camera.Area> focusArr = new ArrayList<>();
                focusArr.add(new Camera.Area(new Rect(left, top, right, bottom), area));
                parameters.setFocusAreas(focusArr);
            }
            if (!TextUtils.isEmpty(focusMode)) {
                parameters.setFocusMode(focusMode);
            }
            camera.setParameters(parameters);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera camera) {
                    Log.d(TAG, "[CameraFocus] autofocus = " + success);
                }
            });
            Log.d(TAG, "[CameraFocus] succeed");
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "[CameraFocus] failed: " + e.getMessage());
        }
    }

    /**
     * Only z is applied, as an index into the zoom ratio list from 0 to getMaxZoom; if neither
     * zoom kind is supported, nothing changes.
     */
    public void CameraFrame(String camera_id, float x, float y, float h, float v, int z, String focus) {
        Camera camera = mCamera;
        if (camera == null) {
            Log.e(TAG, "[CameraFrame] no camera");
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            if (!params.isZoomSupported() && !params.isSmoothZoomSupported()) {
                Log.e(TAG, "[CameraFrame] not support zoom");
            } else {
                params.setZoom(z);
                camera.setParameters(params);
            }
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "[CameraFrame] ex = " + e.getMessage());
        }
    }

    /**
     * Returns an empty string while the camera is disabled, without touching mContext. Otherwise
     * the probe result is cached in SharedPreferences and commit writes it at once; an empty
     * result counts as no cache, so a device with no cameras is probed on every call.
     */
    public String CameraList() {
        if (!VMEngine.getInstance().isCameraEnabled()) {
            Log.d(TAG, "[CameraList] camera not enabled");
            return "";
        }
        SharedPreferences sharedPref = mContext.getSharedPreferences("camera", Context.MODE_PRIVATE);
        String encodedstr = sharedPref.getString("camera_list", "");
        if (TextUtils.isEmpty(encodedstr)) {
            encodedstr = getCameraListEncodedStr();
            sharedPref.edit().putString("camera_list", encodedstr).commit();
        }
        Log.d(TAG, "[CameraList] " + encodedstr);
        return encodedstr;
    }

    /**
     * Returns -1 if no camera is open or setup throws, otherwise 1.
     */
    public int CameraStart(String camera_id, int width, int height, int format) {
        Log.d(TAG, String.format("[CameraStart] id = %s, w = %d, h = %d, f = %d", camera_id, width, height, format));
        Camera camera = mCamera;
        if (camera == null) {
            Log.e(TAG, "[CameraStart] no camera");
            return -1;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            // The preview always uses NV21; format is only stored so that a later restart can use
            // it.
            params.setPreviewSize(width, height);
            List<String> focusModes = params.getSupportedFocusModes();
            // Continuous video focus is preferred, then continuous picture; with neither, the
            // driver's current focus mode stays.
            if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_VIDEO);
            } else if (focusModes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                params.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
            } else {
                Log.e(TAG, "[CameraStart] unsupported focus modes: " + focusModes.toString());
            }
            params.setPreviewFormat(ImageFormat.NV21);
            camera.setParameters(params);
            // The camera needs a preview target before startPreview, so an offscreen
            // SurfaceTexture serves as one.
            if (mCameraSurfaceTexture == null) {
                mCameraSurfaceTexture = new SurfaceTexture(911000);
            }
            camera.setPreviewTexture(mCameraSurfaceTexture);
            camera.setPreviewCallback(this);
            camera.setErrorCallback(this);
            camera.cancelAutoFocus();
            camera.startPreview();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "[CameraStart] setup camera ex: " + e.getMessage());
            return -1;
        }
        // Reached only after setup succeeded, so the stored size and format always describe a
        // preview that started.
        mCameraState = CameraState.ECDS_STARTED;
        mCameraWidth = width;
        mCameraHeight = height;
        mCameraPixelFormat = format;
        // Wait up to 2s for the first preview frame
        synchronized (mLock) {
            try {
                // Returns on the first notify from onPreviewFrame or after 2000 ms; 1 is returned
                // in both cases.
                mLock.wait(2000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        return 1;
    }

    /**
     * Stops the preview but keeps the camera open and mCameraId set. STOPPED makes the callbacks
     * drop data, and onForeground will reconnect but not restart the preview.
     */
    public void CameraStop(String camera_id) {
        Log.d(TAG, String.format("[CameraStop] id = %s", camera_id));
        Camera camera = mCamera;
        if (camera == null) {
            return;
        }
        try {
            camera.setErrorCallback(null);
            camera.setPreviewCallback(null);
            camera.stopPreview();
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, "[CameraStop] stop camera ex: " + e.getMessage());
        }
        mCameraState = CameraState.ECDS_STOPPED;
    }

    /**
     * Sets the picture size, JPEG quality 100 and the given format, then takes a picture with only
     * the JPEG callback. It arrives in onPictureTaken, which forwards it only while the state is
     * STARTED.
     */
    public void getPicture(String id, int width, int height, int format) {
        Camera camera = mCamera;
        if (camera == null) {
            Log.e(TAG, "[getPicture] no camera");
            return;
        }
        try {
            Camera.Parameters params = camera.getParameters();
            params.setPictureSize(width, height);
            params.setJpegQuality(100);
            params.setPictureFormat(format);
            camera.setParameters(params);
            camera.takePicture(null, null, this);
            Log.d(TAG, String.format("[getPicture] id = %s, w = %d, h = %d, f = %d", id, width, height, format));
        } catch (Throwable e) {
            e.printStackTrace();
            Log.e(TAG, String.format("[getPicture] ex = %s", e.getMessage()));
        }
    }

    /**
     * Stores the context that CameraList needs for SharedPreferences.
     */
    public void initializeCameraManager(Context context) {
        mContext = context;
        mInitialized = true;
    }

    /**
     * CameraDisconnect resets id and state, so both are saved first and restored afterwards while
     * mCamera stays null. A camera started at 640x480 ends up released, with state STARTED and
     * 640x480 kept for onForeground.
     */
    public void onBackground() {
        Log.d(TAG, "onBackground");
        mForeground = false;
        if (!mInitialized) {
            return;
        }
        // Keep the camera state so onForeground can restore it
        String cameraIdBackup = mCameraId;
        CameraState cameraStateBackup = mCameraState;
        int cameraWidthBackup = mCameraWidth;
        int cameraHeightBackup = mCameraHeight;
        int cameraPixelFormatBackup = mCameraPixelFormat;
        if (cameraStateBackup != CameraState.ECDS_NONE) {
            CameraDisconnect(cameraIdBackup);
        }
        mCameraId = cameraIdBackup;
        mCameraState = cameraStateBackup;
        mCameraWidth = cameraWidthBackup;
        mCameraHeight = cameraHeightBackup;
        mCameraPixelFormat = cameraPixelFormatBackup;
    }

    @Override
    public void onError(int error, Camera camera) {
        Log.e(TAG, "[onError] error = " + error);
    }

    /**
     * Reopens the camera for any saved state but NONE and restarts the preview only for STARTED.
     * The state is read before CameraConnect because that call overwrites it with CONNECTED. If
     * the reopen fails, CameraStart finds no camera and returns -1.
     */
    public void onForeground() {
        Log.d(TAG, "onForeground");
        mForeground = true;
        if (!mInitialized) {
            return;
        }
        CameraState cameraStateBackup = mCameraState;
        if (cameraStateBackup != CameraState.ECDS_NONE) {
            CameraConnect(mCameraId);
        }
        if (cameraStateBackup == CameraState.ECDS_STARTED) {
            CameraStart(mCameraId, mCameraWidth, mCameraHeight, mCameraPixelFormat);
        }
    }

    @Override
    public void onPictureTaken(byte[] data, Camera camera) {
        // Pictures arriving without an id or outside STARTED, for example after CameraStop, are
        // dropped.
        if (TextUtils.isEmpty(mCameraId)) {
            Log.e(TAG, "[onPictureTaken] no camera connected");
            return;
        }
        if (mCameraState != CameraState.ECDS_STARTED) {
            Log.e(TAG, "[onPictureTaken] camera not in started state");
            return;
        }
        Log.d(TAG, "[onPictureTaken]");
        FullJniUtil.getInstance().CameraPicture(mCameraId, data);
    }

    @Override
    public void onPreviewFrame(byte[] data, Camera camera) {
        if (TextUtils.isEmpty(mCameraId)) {
            Log.e(TAG, "[onPreviewFrame] no camera connected");
            return;
        }
        if (mCameraState != CameraState.ECDS_STARTED) {
            Log.e(TAG, "[onPreviewFrame] camera not in started state");
            return;
        }
        // Wakes a CameraStart that is waiting for its first frame; later notifies find no waiter.
        synchronized (mLock) {
            mLock.notify();
        }
        // Passes the raw preview bytes, NV21 as set by CameraStart, together with the camera id.
        FullJniUtil.getInstance().CameraPreview(mCameraId, data);
    }
}
