/*
 * Receives the notification's reply action: it reads and checks the typed code, pairs through a
 * new MainOverlayController and shows the outcome. goAsync keeps the broadcast open until the
 * pairing callback finishes it on the main thread.
 */
package com.vellenor.killer.disabler.internal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.core.app.RemoteInput;

import com.vellenor.killer.disabler.R;

/**
 * Takes the pairing code typed into the notification's quick reply and pairs with it.
 */
public final class PairingReplyReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle results = RemoteInput.getResultsFromIntent(intent);
        // An intent without RemoteInput results gives an empty code, which fails the length check
        // below.
        CharSequence input = results != null ? results.getCharSequence(NotificationHelper.KEY_PAIRING_CODE) : null;
        String code = input != null ? input.toString().trim() : "";
        if (code.length() != 6) {
            Toast.makeText(context, R.string.notif_invalid_code_msg, Toast.LENGTH_SHORT).show();
            return;
        }
        // Taken only after the code passes, so the early return above needs no finish call.
        PendingResult pending = goAsync();
        MainOverlayController controller = new MainOverlayController(context);
        controller.triggerPairing(code, result -> {
            Toast.makeText(context, result.isSuccess() ? context.getString(R.string.manual_adb_success_toast) : result.getMessage(), Toast.LENGTH_LONG).show();
            if (result.isSuccess()) {
                // Success ends the notification way: the flag, the listener and the notification
                // all go.
                PairingNotifier.stop(context);
            } else {
                // A new notification ends the reply's spinner and takes another code.
                NotificationHelper.showNotification(context, NotificationHelper.buildPairingNotification(context, controller.mdnsScanner.port));
            }
            pending.finish();
        });
    }
}
