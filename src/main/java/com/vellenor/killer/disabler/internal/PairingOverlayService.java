/*
 * Puts a window anchored at the top, with a status line, a numeric code field and a submit button,
 * over other apps, and listens to AdbMdnsScanner for the pairing port. A background thread waits
 * on a latch and, when a port arrives, updates the status text on the main thread. Submitting a
 * six-character code pairs through a new MainOverlayController, and success stops the service.
 * onDestroy removes the listener, opens the latch and removes the window.
 */
package com.vellenor.killer.disabler.internal;

import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.InputType;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.vellenor.killer.disabler.R;

import java.util.concurrent.CountDownLatch;

/**
 * The overlay pairing way: a small window over Settings' "Pair device with pairing code" dialog,
 * where the user types the code shown there once mDNS has reported the pairing port.
 */
public final class PairingOverlayService extends Service {
    public LinearLayout overlay;
    public PortDiscoveryListener portListener;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        TextView status = new TextView(this);
        status.setText(R.string.overlay_status_waiting_port);
        EditText code = new EditText(this);
        code.setHint(R.string.killer_pair_code_hint);
        code.setInputType(InputType.TYPE_CLASS_NUMBER);
        Button submit = new Button(this);
        submit.setText(R.string.split_btn_action);
        submit.setOnClickListener(v -> submit(code.getText().toString().trim()));
        overlay = new LinearLayout(this);
        overlay.setOrientation(LinearLayout.VERTICAL);
        overlay.setBackgroundColor(Color.WHITE);
        overlay.setPadding(24, 24, 24, 24);
        overlay.addView(status);
        overlay.addView(code);
        overlay.addView(submit);
        // TYPE_APPLICATION_OVERLAY is required from Android 8 on, and TYPE_PHONE is used before
        // that. FLAG_NOT_TOUCH_MODAL lets touches outside the window reach the Settings screen
        // beneath it.
        WindowManager.LayoutParams params = new WindowManager.LayoutParams(
                WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT,
                Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY : WindowManager.LayoutParams.TYPE_PHONE,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, PixelFormat.TRANSLUCENT);
        params.gravity = Gravity.TOP;
        ((WindowManager) getSystemService(WINDOW_SERVICE)).addView(overlay, params);

        // The arrays and the latch are handed to the listener and read by the waiting thread once
        // the latch opens.
        int[] ports = new int[1];
        String[] names = new String[1];
        CountDownLatch latch = new CountDownLatch(1);
        portListener = new PortDiscoveryListener(ports, names, latch);
        AdbMdnsScanner.getInstance(this).addListener(portListener);
        Handler main = new Handler(Looper.getMainLooper());
        // A separate thread is used because latch.await has no timeout and would otherwise block
        // the main thread.
        new Thread(() -> {
            try {
                latch.await();
            } catch (InterruptedException ignored) {
            }
            // When onDestroy opened the latch and no port was written, ports[0] is still 0 and the
            // text is left alone.
            if (ports[0] > 0) {
                main.post(() -> status.setText(getString(R.string.overlay_status_port_locked, ports[0])));
            }
        }).start();
    }

    private void submit(String code) {
        // Codes of the wrong length are refused here, before any pairing work is queued.
        if (code.length() != 6) {
            Toast.makeText(this, R.string.notif_invalid_code_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // The new controller's pairingPort is 0, so pairing uses the scanner's stored port or
        // waits up to 30 s for one.
        new MainOverlayController(this).triggerPairing(code, result -> {
            Toast.makeText(this, result.isSuccess() ? getString(R.string.manual_adb_success_toast) : result.getMessage(), Toast.LENGTH_LONG).show();
            if (result.isSuccess()) {
                stopSelf();
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AdbMdnsScanner.getInstance(this).removeListener(portListener);
        // Opens the latch so that the waiting thread ends even if no port ever came.
        portListener.latch.countDown();
        ((WindowManager) getSystemService(WINDOW_SERVICE)).removeView(overlay);
    }
}
