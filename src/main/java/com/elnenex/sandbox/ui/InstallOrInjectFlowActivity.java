/*
 * Picks an APK file and hands it on, finishing inside onCreate without ever setting a layout. When
 * a task is in the extras, the file is that task's download; otherwise it is the source APK path
 * of the installed package named by app_pkg. Action 3 opens the file with the system package
 * installer. Any other action, with 4 as the default, passes the package, the file and the model's
 * task to injectApp.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;

import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.model.X8DataModel.AppTaskModel;

import java.io.File;

/**
 * Takes an app's APK, the task's download (extras task_id, task) or the app installed on the
 * phone (app_pkg, app), into the sandbox (action 2 or 4) or installs the download on the phone
 * (action 3), then closes.
 */
public class InstallOrInjectFlowActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        X8DataModel dm = X8DataModel.getInstance(this);
        // Can be null when the model no longer knows the id (0 if the extra is absent); injectApp
        // receives it as it is.
        AppTaskModel task = dm.getTask(getIntent().getIntExtra("task_id", 0));
        // the task sent: a failed one that its retry deleted is no longer the model's, its download stays
        AppTaskModel sent = (AppTaskModel) getIntent().getSerializableExtra("task");
        String pkg = sent != null ? sent.app_pkg : getIntent().getStringExtra("app_pkg");
        try {
            File apk = sent != null ? dm.getTaskFile(sent)
                    : new File(getPackageManager().getApplicationInfo(pkg, 0).sourceDir);
            if (getIntent().getIntExtra("action", 4) == 3) {
                startActivity(new Intent(Intent.ACTION_VIEW)
                        .setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive"));
            } else {
                dm.injectApp(pkg, apk, task);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        finish();
    }
}
