/*
 * Hosts the VM display and keeps the engine's device bridges in step with whether this screen is
 * visible. onStart marks the engine as hosted, releases the picture-in-picture window and brings
 * the camera, sensor and location bridges to the foreground; onStop undoes each step and lets the
 * application decide about the floating window. Launch requests arrive in both onCreate and
 * onNewIntent and go through launchApp. EventBus delivers the bridges' permission requests from
 * onCreate until onDestroy; they become system permission dialogs whose results are routed back by
 * request code.
 */
package com.elnenex.sandbox.ui;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.app.X8Application;
import com.elnenex.sandbox.pip.PipManager;
import com.elnenex.sandbox.vm.VMAudioServer;
import com.elnenex.sandbox.vm.VMEngine;
import com.elnenex.sandbox.vm.event.AudioRecordPermissionRequestEvent;
import com.elnenex.sandbox.vm.event.LocationPermissionRequestEvent;
import com.elnenex.sandbox.vm.hal.CameraManagerUtil;
import com.elnenex.sandbox.vm.hal.LocationManagerUtil;
import com.elnenex.sandbox.vm.hal.SensorManagerUtil;
import com.elnenex.sandbox.widget.NavigationBarView;
import com.lzf.easyfloat.permission.PermissionUtils;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The VM's screen: its display with the navigation bar. With extra `launch_app` it starts the app
 * of extra `pkg` in the VM. While shown, the device bridges run in the foreground, and it asks for
 * the permissions the bridges request. Leaving it while the VM runs shows the floating window;
 * coming back hides it.
 */
public class VMHostActivity extends AppCompatActivity {
    /**
     * Request codes that tell the results apart in onRequestPermissionsResult;
     * REQUEST_OVERLAY_TIPS goes to the tips screen.
     */
    private static final int REQUEST_LOCATION = 1;
    private static final int REQUEST_AUDIO_RECORD = 2;
    private static final int REQUEST_OVERLAY_TIPS = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vm_host);
        // The bar view fills the whole root frame and is added on top of the layout's content.
        NavigationBarView navigationBar = new NavigationBarView(this);
        ((FrameLayout) findViewById(R.id.vm_host_root)).addView(navigationBar, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // in landscape the bar stands at the side (rot90)
        navigationBar.setMode(1, getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE);
        // Registered here and unregistered in onDestroy, so permission events reach this screen
        // for its whole life, including while it is stopped.
        EventBus.getDefault().register(this);
        // The first launch request comes with the creating intent; later ones arrive through
        // onNewIntent.
        launchApp(getIntent());
        // Without the overlay permission the floating window stays inside the app: the tips ask for it, once.
        if (!PermissionUtils.checkPermission(this) && !getSharedPreferences("misc", MODE_PRIVATE)
                .getBoolean("display_overlay_permission_tips_passive_showed", false)) {
            DisplayOverlayTipsActivity.start(this, false, REQUEST_OVERLAY_TIPS);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running instance is handled the same way as the creating one.
        launchApp(intent);
    }

    private void launchApp(Intent intent) {
        // Without launch_app nothing is started and the screen only shows the VM. VMStartActivity
        // sets launch_app only when pkg is non-empty.
        if (intent.getBooleanExtra("launch_app", false)) {
            VMEngine.getInstance().launchApp(intent.getStringExtra("pkg"));
        }
    }

    @Override
    protected void onStart() {
        // Set before super.onStart, whose lifecycle callbacks ask isInPVMHost.
        VMEngine.getInstance().setInPVMHost(true);
        super.onStart();
        // The picture-in-picture window is released now that the full screen is shown.
        PipManager.getInstance().release();
        CameraManagerUtil.getInstance().onForeground();
        SensorManagerUtil.getInstance().onForeground();
        LocationManagerUtil.getInstance().onForeground();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared before showPipIfNeeded is asked, the reverse of the order in onStart.
        VMEngine.getInstance().setInPVMHost(false);
        X8Application.getInstance().showPipIfNeeded("VMHostActivity");
        CameraManagerUtil.getInstance().onBackground();
        SensorManagerUtil.getInstance().onBackground();
        LocationManagerUtil.getInstance().onBackground();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Matches the register call in onCreate.
        EventBus.getDefault().unregister(this);
    }

    /**
     * ThreadMode.MAIN delivers on the main thread whatever thread posted the event; the event's
     * contents are not read.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onLocationPermissionRequest(LocationPermissionRequestEvent event) {
        // Fine and coarse location are requested together; the outcome comes back under
        // REQUEST_LOCATION.
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_LOCATION);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onAudioRecordPermissionRequest(AudioRecordPermissionRequestEvent event) {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_AUDIO_RECORD);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The location bridge is told of every outcome, granted or not. Audio is reported only
        // when the first, and only, permission was granted; an empty result, as from a cancelled
        // dialog, does nothing.
        if (requestCode == REQUEST_LOCATION) {
            LocationManagerUtil.getInstance().onLocationPermissionChanged();
        } else if (requestCode == REQUEST_AUDIO_RECORD && grantResults.length > 0
                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            VMAudioServer.audioRecordPermissionGranted();
        }
    }
}
