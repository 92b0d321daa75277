/*
 * A screen without UI that finishes in onCreate in every case. When the engine has no rootfs path,
 * it starts BootService and treats a nonzero return as failure, showing a toast. Otherwise it
 * opens VMHostActivity and asks for an app launch only when pkg is non-empty.
 */
package com.elnenex.sandbox.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Toast;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.vm.BootService;
import com.elnenex.sandbox.vm.VMEngine;

/**
 * Boots the VM when it is not up yet, then shows its screen, which starts the app of extra `pkg`.
 */
public class VMStartActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String pkg = getIntent().getStringExtra("pkg");
        // The && skips booting when a rootfs path is already set, which is taken to mean the VM is
        // up.
        if (VMEngine.getInstance().getRootfsPath() == null && BootService.start(this, false, "") != 0) {
            Toast.makeText(this, R.string.vm_start_failed, Toast.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, VMHostActivity.class);
            intent.putExtra("launch_app", !TextUtils.isEmpty(pkg));
            intent.putExtra("pkg", pkg);
            startActivity(intent);
        }
        // Called after either branch, so this screen never stays on the stack.
        finish();
    }
}
