/*
 * Holds the home screen's state, changes it in response to UI actions and pushes each change
 * through publish to one PairingStateListener. Pairing ports arrive from the shared AdbMdnsScanner
 * through portListener and are copied into uiState.port on every publish. Pairing and unlocking go
 * through run, which sets loading, executes the job on the single worker thread and hands the
 * result back on the main thread. There the callers update authorization, unlock status and the
 * wizard before publishing.
 */
package com.vellenor.killer.disabler.internal;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;

import com.vellenor.killer.disabler.R;
import com.vellenor.killer.disabler.callback.ValueCallback;
import com.vellenor.killer.disabler.domain.model.AdbErrorCode;
import com.vellenor.killer.disabler.domain.model.AdbPairingInfo;
import com.vellenor.killer.disabler.domain.model.BrandType;
import com.vellenor.killer.disabler.domain.model.ExecutionResult;
import com.vellenor.killer.disabler.domain.model.UnlockStatus;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Holds the home screen's OverlayState and carries out its actions. ADB work runs on a worker
 * thread; results and every published state reach the caller on the main thread.
 */
public final class MainOverlayController {
    /**
     * Static and single-threaded, so ADB jobs from every controller instance run one at a time in
     * the order they were submitted; a job waiting for a port holds up the jobs queued behind it.
     */
    public static final ExecutorService worker = Executors.newSingleThreadExecutor();

    public final Context context;
    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    public final OverlayState uiState = new OverlayState();
    public final AdbMdnsScanner mdnsScanner;
    public PairingStateListener listener;
    /** The pairing port of the split-screen way; published as uiState.port. */
    public int pairingPort;
    /**
     * Moves each resolved port onto the main thread before storing it, so pairingPort and uiState
     * are only written there by this listener.
     */
    public final DiscoveryListener portListener = new DiscoveryListener() {
        @Override
        public void onError(String err) {
            AppLog.log("mDNS discovery notice: " + err);
        }

        @Override
        public void onScanStopped() {
        }

        @Override
        public void onServiceFound(String serviceName, int port) {
            mainHandler.post(() -> {
                pairingPort = port;
                publish();
            });
        }
    };

    public MainOverlayController(Context context) {
        this.context = context.getApplicationContext();
        mdnsScanner = AdbMdnsScanner.getInstance(this.context);
        // UPSIDE_DOWN_CAKE is API level 34.
        uiState.a14Mode = Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE;
        uiState.brand = BrandType.detectCurrentDevice();
        uiState.overlayGranted = OverlayPermissionHelper.canDrawOverlays(this.context);
        // Authorization starts from whether the shared WirelessAdbManager already reports a
        // pairing.
        uiState.adbAuthorized = adb().paired;
    }

    public WirelessAdbManager adb() {
        // Creates the shared manager lazily under its class lock, so concurrent first calls share
        // one instance.
        synchronized (WirelessAdbManager.class) {
            if (WirelessAdbManager.instance == null) {
                WirelessAdbManager.instance = new WirelessAdbManager(context);
            }
            return WirelessAdbManager.instance;
        }
    }

    public void publish() {
        // uiState.port is always refreshed from pairingPort here, so a reset of pairingPort shows
        // on the next publish. With no listener set, the state changes silently.
        uiState.port = pairingPort;
        if (listener != null) {
            listener.onStateChanged(uiState);
        }
    }

    public void onResume() {
        uiState.overlayGranted = OverlayPermissionHelper.canDrawOverlays(context);
        boolean wasAuthorized = uiState.adbAuthorized;
        uiState.adbAuthorized = adb().paired;
        // Only a change from false to true closes the wizard, so a screen that was already
        // authorized keeps whatever wizard state the user chose.
        if (uiState.adbAuthorized && !wasAuthorized) {
            // Paired outside the screen (notification reply or overlay): as after a pairing here.
            mdnsScanner.removeListener(portListener);
            uiState.wizardOpen = false;
        }
        if (uiState.adbAuthorized) {
            refreshLimit();
        }
        publish();
    }

    /** Reads max_phantom_processes from the device on the worker and shows it. */
    public void refreshLimit() {
        worker.execute(() -> {
            String limit = new AdbCommandExecutor(context).queryMaxPhantomProcesses();
            mainHandler.post(() -> {
                // Only the exact decimal string of Integer.MAX_VALUE counts as unlocked; any other
                // value, including null, shows LOCKED.
                uiState.unlockStatus = String.valueOf(Integer.MAX_VALUE).equals(limit) ? UnlockStatus.UNLOCKED : UnlockStatus.LOCKED;
                publish();
            });
        });
    }

    public void triggerA14Fallback(boolean enabled) {
        uiState.adbFallback = enabled;
        publish();
    }

    public void showWizard() {
        uiState.wizardOpen = true;
        publish();
    }

    public void closeWizard() {
        mdnsScanner.removeListener(portListener);
        uiState.wizardOpen = false;
        publish();
    }

    public void selectTab(int tab) {
        uiState.activeTab = tab;
        publish();
    }

    public void setBrand(BrandType brand) {
        uiState.brand = brand;
        publish();
    }

    public void launchOverlay() {
        AppLog.log("Starting the pairing overlay");
        context.startService(new Intent(context, PairingOverlayService.class));
    }

    public void triggerDirectUnlock(ValueCallback<ExecutionResult> callback) {
        run(() -> new AdbCommandExecutor(context).runUnlockPipeline(), result -> {
            if (result.isSuccess()) {
                uiState.unlockStatus = UnlockStatus.UNLOCKED;
            } else if (result.getErrorCode() == AdbErrorCode.AUTH_UNAUTHORIZED_NEED_REPAIR) {
                // The device revoked the pairing: the wizard starts again from port discovery.
                uiState.adbAuthorized = false;
                // Both ports go to 0, so the next pair() cannot reuse an old port and waits for a
                // new announcement instead.
                pairingPort = 0;
                mdnsScanner.port = 0;
            }
            publish();
            callback.accept(result);
        });
    }

    public void triggerPairing(String code, ValueCallback<ExecutionResult> callback) {
        run(() -> pair(code), result -> {
            if (result.isSuccess()) {
                // After a successful pairing this controller no longer needs the port scan.
                mdnsScanner.removeListener(portListener);
                uiState.adbAuthorized = true;
                uiState.wizardOpen = false;
            }
            publish();
            callback.accept(result);
        });
    }

    private ExecutionResult pair(String code) {
        // This first object, with port 0, is built only to check the code before any wait for a
        // port.
        AdbPairingInfo info = new AdbPairingInfo(mdnsScanner.host, 0, code);
        if (!info.isValidPairingCode()) {
            return ExecutionResult.failure(AdbErrorCode.INVALID_PAIRING_CODE, context.getString(R.string.error_invalid_pairing_code));
        }
        // Ports are tried in this order: this controller's pairingPort, then the scanner's last
        // resolved port, then a fresh wait. For example, pairingPort 0 with a scanner port of
        // 37001 gives 37001 with no wait.
        int port = pairingPort > 0 ? pairingPort : mdnsScanner.port;
        if (port <= 0) {
            port = awaitFreshPort();
        }
        info = new AdbPairingInfo(mdnsScanner.host, port, code);
        // A port that is still 0 after the wait reaches this check, and the failure is reported as
        // a discovery timeout rather than as a bad code.
        if (!info.isValid()) {
            return ExecutionResult.failure(AdbErrorCode.MDNS_DISCOVERY_TIMEOUT, context.getString(R.string.error_mdns_timeout_guide));
        }
        try {
            adb().pair(info);
            AppLog.log("Paired with " + info.host + ":" + info.pairingPort);
            return ExecutionResult.success(context.getString(R.string.manual_adb_success_toast));
        } catch (Exception e) {
            AppLog.log("Pairing failed: " + e.getMessage());
            return ExecutionResult.failure(AdbErrorCode.PAIRING_FAILED, context.getString(R.string.error_pairing_handshake_failed));
        }
    }

    /** Waits up to 30 s for mDNS to announce a pairing port; 0 when none came. */
    private int awaitFreshPort() {
        // The one-element arrays and the latch give the listener a place to write the result and a
        // signal to wake this thread.
        int[] ports = new int[1];
        String[] names = new String[1];
        CountDownLatch latch = new CountDownLatch(1);
        FreshPortListener fresh = new FreshPortListener(ports, names, latch);
        mdnsScanner.addListener(fresh);
        try {
            // This runs on the worker thread, so the wait of up to 30 s never blocks the main
            // thread. An interrupt ends it early with whatever port was already written.
            latch.await(30, TimeUnit.SECONDS);
        } catch (InterruptedException ignored) {
        } finally {
            // Removing the listener in finally stops discovery again when it was the only
            // listener, whether or not a port came.
            mdnsScanner.removeListener(fresh);
        }
        return ports[0];
    }

    private interface Job {
        ExecutionResult call();
    }

    private void run(Job job, ValueCallback<ExecutionResult> done) {
        // loading is published as true before the job is queued and set to false on the main
        // thread before done runs. Both callers publish inside done, and that publish shows the
        // false value.
        uiState.loading = true;
        publish();
        worker.execute(() -> {
            ExecutionResult result = job.call();
            mainHandler.post(() -> {
                uiState.loading = false;
                done.accept(result);
            });
        });
    }
}
