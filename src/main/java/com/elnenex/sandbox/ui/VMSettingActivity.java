/*
 * Binds each control to its stored value on create and writes every change at once; nothing is
 * saved on leaving. The camera switch is a plain boolean under "camera", the sensors go through
 * SensorManagerUtil, and mute goes through the engine's toggle. Two rows open the root and
 * resolution screens.
 */
package com.elnenex.sandbox.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.CompoundButton;

import androidx.appcompat.app.AppCompatActivity;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.vm.VMEngine;
import com.elnenex.sandbox.vm.hal.SensorManagerUtil;

/**
 * The VM's settings. Values are written through VMEngine.getSettings, so each change reaches the
 * engine; root per app and resolution have their own screens.
 */
public class VMSettingActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vm_setting);
        SharedPreferences settings = VMEngine.getSettings(this);
        CompoundButton camera = findViewById(R.id.vm_setting_camera);
        // The camera defaults to off when nothing is stored.
        camera.setChecked(settings.getBoolean("camera", false));
        camera.setOnCheckedChangeListener((button, checked) -> settings.edit().putBoolean("camera", checked).apply());
        // The sensor bridge reads these at boot: guest sensor ids 0 (accelerometer) and 11 (gyroscope).
        CompoundButton sensors = findViewById(R.id.vm_setting_sensors);
        // The switch shows only sensor 0's state; both ids are written together so the two stay in
        // step.
        sensors.setChecked(SensorManagerUtil.isSensorEnabled(this, 0));
        sensors.setOnCheckedChangeListener((button, checked) -> {
            SensorManagerUtil.setSensorEnabled(this, 0, checked);
            SensorManagerUtil.setSensorEnabled(this, 11, checked);
        });
        CompoundButton mute = findViewById(R.id.vm_setting_mute);
        mute.setChecked(VMEngine.getInstance().isMuted());
        // toggleMute flips the state rather than setting it, so checked is not read. The switch
        // matches the engine only because its initial state came from isMuted.
        mute.setOnCheckedChangeListener((button, checked) -> VMEngine.getInstance().toggleMute());
        findViewById(R.id.vm_setting_root).setOnClickListener(v -> startActivity(new Intent(this, VMRootManageActivity.class)));
        findViewById(R.id.vm_setting_resolution).setOnClickListener(v -> startActivity(new Intent(this, VMResolutionActivity.class)));
    }
}
