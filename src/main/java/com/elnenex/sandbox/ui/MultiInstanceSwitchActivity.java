/*
 * Adds the quick-switch settings to the instance list: three switches and a position spinner. All
 * of them are read from VMQuickSwitchController on creation and written back to it on change. The
 * parent's list and click handling are reused and only the layout is swapped, so that layout must
 * hold the list as well as these controls.
 */
package com.elnenex.sandbox.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CompoundButton;
import android.widget.Spinner;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.quickswitch.VMQuickSwitchController;

import java.util.Arrays;

/**
 * Opened from the quick-switch bar's menu: the instances to switch to, and the bar's settings,
 * which the controller saves and sends to the other instance apps.
 */
public class MultiInstanceSwitchActivity extends MultiInstanceActivity {
    @Override
    protected int getLayoutId() {
        return R.layout.activity_multi_instance_switch;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VMQuickSwitchController controller = VMQuickSwitchController.getInstance();
        CompoundButton enabled = findViewById(R.id.quick_switch_enabled);
        enabled.setChecked(controller.getEnabled());
        // Each switch is checked before its listener is attached, so the initial state is not
        // written back as a change.
        enabled.setOnCheckedChangeListener((button, checked) -> controller.setEnabled(checked));
        CompoundButton onlyInstalled = findViewById(R.id.quick_switch_only_installed);
        onlyInstalled.setChecked(controller.getOnlyShowInstalledVm());
        onlyInstalled.setOnCheckedChangeListener((button, checked) -> controller.setOnlyShowInstalledVm(checked));
        CompoundButton autoClose = findViewById(R.id.quick_switch_auto_close);
        autoClose.setChecked(controller.getAutoClosePanel());
        autoClose.setOnCheckedChangeListener((button, checked) -> controller.setAutoClosePanel(checked));
        // positions holds the stored values, while quick_switch_position_labels holds the shown
        // labels. Both arrays must have the same length and order, since a spinner index picks its
        // value from positions.
        String[] positions = getResources().getStringArray(R.array.quick_switch_positions);
        Spinner position = findViewById(R.id.quick_switch_position);
        position.setAdapter(ArrayAdapter.createFromResource(this, R.array.quick_switch_position_labels,
                android.R.layout.simple_spinner_dropdown_item));
        position.setSelection(Arrays.asList(positions).indexOf(controller.getIconPosition()));
        position.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int index, long id) {
                // The spinner calls onItemSelected after setSelection with the current value, and
                // this comparison keeps that call from saving the same position again.
                if (!positions[index].equals(controller.getIconPosition())) {
                    controller.setIconPosition(positions[index]);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }
}
