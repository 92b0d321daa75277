/*
 * Registers a one-shot launcher with the activity's result registry on every call and unregisters
 * it as soon as a result arrives or the launch throws.
 */
package com.elnenex.sandbox.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// Starts an activity for its result and calls back once: onOk on RESULT_OK, onCancel otherwise,
// onNotFound when nothing can be started.
public class CompatActivityStarter {
    /**
     * Appended to each registry key, so two launches with the same request code never share a key.
     */
    private static int launches = 0;

    @SuppressWarnings("unchecked")
    public static void startForResult(AppCompatActivity activity, int requestCode, Intent intent, Function0<Unit> onOk, Function0<Unit> onCancel, Function0<Unit> onNotFound) {
        // A one-element array lets the callback reach a launcher that is assigned only after
        // register returns.
        final ActivityResultLauncher<Intent>[] launcher = new ActivityResultLauncher[1];
        launcher[0] = activity.getActivityResultRegistry().register("route_" + requestCode + "_" + launches++,
                new ActivityResultContracts.StartActivityForResult(), result -> {
                    // Registered without a lifecycle owner, so this unregister is what releases
                    // the key once the result is in.
                    launcher[0].unregister();
                    (result.getResultCode() == Activity.RESULT_OK ? onOk : onCancel).invoke();
                });
        try {
            launcher[0].launch(intent);
        } catch (ActivityNotFoundException e) {
            launcher[0].unregister();
            onNotFound.invoke();
        }
    }
}
