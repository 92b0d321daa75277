/*
 * Lists the quick-switch items from VMQuickSwitchController in a plain text list, one row per item
 * labelled as installed or not installed. Subclasses can swap the layout through getLayoutId, but
 * it must still contain the multi_instance_list view.
 */
package com.elnenex.sandbox.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.quickswitch.VMQuickSwitchController;
import com.elnenex.sandbox.quickswitch.VMQuickSwitchItem;
import com.elnenex.sandbox.util.MiscHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * The sandbox instances: this app and the instance apps com.prirerix.s1 … s9. A tap opens an
 * installed one, or the store page of a missing one to install it.
 */
public class MultiInstanceActivity extends AppCompatActivity {
    private ListView listView;
    private List<VMQuickSwitchItem> items;

    protected int getLayoutId() {
        return R.layout.activity_multi_instance;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        listView = findViewById(R.id.multi_instance_list);
        // The position indexes items, and onResume rebuilds items before setting the adapter, so
        // rows and items stay in step.
        listView.setOnItemClickListener((parent, view, position, id) -> {
            VMQuickSwitchItem item = items.get(position);
            if (item.launchIntent != null) {
                startActivity(item.launchIntent);
            } else {
                // Without a launch intent, a market details link for the item's package opens
                // instead.
                MiscHelper.startActivity(this, new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + item.packageName)));
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // again on each return: an instance may have been installed meanwhile
        items = VMQuickSwitchController.getInstance().buildItemList(this);
        List<String> labels = new ArrayList<>();
        for (VMQuickSwitchItem item : items) {
            // Each row is the item's label placed into either the installed or the not-installed
            // string.
            labels.add(getString(item.installed ? R.string.multi_instance_installed : R.string.multi_instance_not_installed, item.label));
        }
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, labels));
    }
}
