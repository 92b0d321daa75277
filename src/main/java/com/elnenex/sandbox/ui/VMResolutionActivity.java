/*
 * Shows the resolution names as a single-choice list and maps each row to a stored value by its
 * index. The saved value is looked up in the same values array to check the current row, and a tap
 * writes the value of the tapped row.
 */
package com.elnenex.sandbox.ui;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.vm.VMEngine;

import java.util.Arrays;

/**
 * Picks the VM's resolution: the first entry follows the host screen, the others are "W x H".
 * The choice is written to the VM settings under "resolution" ("" or "WxH").
 */
public class VMResolutionActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vm_app_list);
        String[] names = getResources().getStringArray(R.array.vm_resolutions);
        String[] values = new String[names.length];
        // Starts at 1 because row 0 stores the empty string set below. Other names lose their
        // spaces; for example, "1280 x 720" becomes "1280x720".
        for (int i = 1; i < names.length; i++) {
            values[i] = names[i].replace(" ", "");
        }
        values[0] = "";
        SharedPreferences settings = VMEngine.getSettings(this);
        ListView listView = findViewById(R.id.vm_app_list);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_single_choice, names));
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        // A saved value missing from the list gives an indexOf of -1, so row 0 is checked.
        listView.setItemChecked(Math.max(0, Arrays.asList(values).indexOf(settings.getString("resolution", ""))), true);
        // Saved on every tap with apply; there is no confirm step.
        listView.setOnItemClickListener((parent, view, position, id) ->
                settings.edit().putString("resolution", values[position]).apply());
    }
}
