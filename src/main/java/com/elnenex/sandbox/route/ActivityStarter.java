/*
 * Starts an activity for a result from a plain Activity through a fragment with no UI, which
 * receives onActivityResult. The fragment must be attached before it can start anything, so the
 * transaction runs at once. After one matching result, or when nothing can be started, the
 * fragment removes itself and exactly one callback runs.
 */
package com.elnenex.sandbox.route;

import android.app.Activity;
import android.app.Fragment;
import android.content.ActivityNotFoundException;
import android.content.Intent;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

// CompatActivityStarter for a plain Activity: a headless fragment receives the result.
public class ActivityStarter extends Fragment {
    private int requestCode;
    private Function0<Unit> onOk;
    private Function0<Unit> onCancel;

    public static void startForResult(Activity activity, int requestCode, Intent intent, Function0<Unit> onOk, Function0<Unit> onCancel, Function0<Unit> onNotFound) {
        ActivityStarter starter = new ActivityStarter();
        starter.requestCode = requestCode;
        starter.onOk = onOk;
        starter.onCancel = onCancel;
        // commitAllowingStateLoss still commits after the activity's state was saved.
        activity.getFragmentManager().beginTransaction().add(starter, null).commitAllowingStateLoss();
        activity.getFragmentManager().executePendingTransactions();
        try {
            starter.startActivityForResult(intent, requestCode);
        } catch (ActivityNotFoundException e) {
            starter.remove();
            onNotFound.invoke();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A result with another request code is ignored and the fragment stays.
        if (requestCode != this.requestCode) {
            return;
        }
        // Removed before the callback, so a callback that starts another launch finds this one
        // gone.
        remove();
        (resultCode == Activity.RESULT_OK ? onOk : onCancel).invoke();
    }

    private void remove() {
        getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
    }
}
