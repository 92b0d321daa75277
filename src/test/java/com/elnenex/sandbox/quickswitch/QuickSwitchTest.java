/*
 * Tests the quick switch bar shown over the VM screen, the instance list screen, and the settings
 * screen whose changes are shared between instances. install registers a package with a launcher
 * activity so the app treats it as installed. window polls an activity's windows for a view id
 * while advancing the main looper, because the bar's icons are filled in from a worker thread.
 * Settings are checked through the controller's shared preferences and through the broadcasts it
 * sends. A broadcast from another sender must change the controller's state, unless it carries no
 * config.
 */
package com.elnenex.sandbox.quickswitch;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.ui.MultiInstanceActivity;
import com.elnenex.sandbox.ui.MultiInstanceSwitchActivity;
import com.elnenex.sandbox.ui.VMHostActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class QuickSwitchTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** An instance app with a launcher activity, as the device would have it installed. */
    private void install(String pkg) {
        ShadowPackageManager pm = shadowOf(app.getPackageManager());
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        // Adding the activity with a MAIN/LAUNCHER filter lets a launch intent resolve for the
        // package, which is how the code under test finds an installed instance.
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** The window of the activity that holds the given id, waiting for the bar's icons from the worker thread. */
    private View window(ActivityController<?> controller, int id, int minChildren) throws InterruptedException {
        // 200 rounds of 20 ms: about 4 s before giving up.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            List<View> views = ((ShadowWindowManagerImpl) shadowOf(controller.get().getWindowManager())).getViews();
            for (View view : views) {
                View found = view.findViewById(id);
                // A ViewGroup counts only once it has minChildren children, so a bar still being
                // filled is skipped; a view that is not a group, such as the toast text, matches
                // at once.
                if (found != null && (!(found instanceof ViewGroup) || ((ViewGroup) found).getChildCount() >= minChildren)) {
                    return view;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no window with " + app.getResources().getResourceEntryName(id));
    }

    @Test
    public void theBarOverTheVMScreenListsTheInstancesOfItsConfigAndATapSwitchesOrOffersTheInstall() throws Exception {
        install("com.prirerix.s2");
        ActivityController<VMHostActivity> host = Robolectric.buildActivity(VMHostActivity.class).setup();
        // Waits until all 11 icons are present: this app, the nine instances and the menu.
        ViewGroup icons = window(host, R.id.content_view, 11).findViewById(R.id.content_view);
        assertEquals(11, icons.getChildCount()); // this app, s1 … s9, the menu
        assertNotNull(((ImageView) icons.getChildAt(0)).getDrawable());

        // Index 2 is s2, installed above, so the tap launches it. Index 3 is s3, which is missing,
        // so the tap shows a toast instead, and its button opens MultiInstanceActivity in this
        // app, tagged with the toast as its source.
        icons.getChildAt(2).performClick();
        assertEquals("com.prirerix.s2", shadowOf(host.get()).getNextStartedActivity().getComponent().getPackageName());
        icons.getChildAt(3).performClick();
        View toast = window(host, R.id.simple_toast_tv, 0);
        assertEquals("Sandbox 3 is not installed", ((TextView) toast.findViewById(R.id.simple_toast_tv)).getText().toString());
        toast.findViewById(R.id.simple_toast_btn).performClick();
        Intent install = shadowOf(host.get()).getNextStartedActivity();
        assertEquals(new ComponentName("com.prirerix", MultiInstanceActivity.class.getName()), install.getComponent());
        assertEquals("vm_quick_switch_toast", install.getStringExtra("from_source"));
        // The last icon, the menu, opens the switch settings screen.
        icons.getChildAt(10).performClick();
        assertEquals(MultiInstanceSwitchActivity.class.getName(), shadowOf(host.get()).getNextStartedActivity().getComponent().getClassName());

        // only installed ones: the bar shown next time holds this app, s2 and the menu
        VMQuickSwitchController.getInstance().setOnlyShowInstalledVm(true);
        // Stopping and starting the host rebuilds the bar under the new setting; the wait looks
        // for exactly 3 icons.
        host.stop().start();
        icons = window(host, R.id.content_view, 3).findViewById(R.id.content_view);
        assertEquals(3, icons.getChildCount());
    }

    @Test
    public void theInstanceScreenOpensAnInstalledInstanceAndTheStorePageOfAMissingOne() {
        install("com.prirerix.s1");
        MultiInstanceActivity activity = Robolectric.setupActivity(MultiInstanceActivity.class);
        ListView list = activity.findViewById(R.id.multi_instance_list);
        assertEquals(10, list.getAdapter().getCount());
        assertEquals("Sandbox 1 · installed", list.getAdapter().getItem(1));
        assertEquals("Sandbox 2 · not installed", list.getAdapter().getItem(2));

        list.performItemClick(null, 1, 1);
        assertEquals("com.prirerix.s1", shadowOf(activity).getNextStartedActivity().getComponent().getPackageName());
        list.performItemClick(null, 2, 2);
        assertEquals("market://details?id=com.prirerix.s2", shadowOf(activity).getNextStartedActivity().getDataString());
    }

    @Test
    public void settingsChangedOnTheSwitchScreenAreSavedAndSentAndThoseOfAnotherInstanceAreTaken() {
        MultiInstanceSwitchActivity activity = Robolectric.setupActivity(MultiInstanceSwitchActivity.class);
        ((CompoundButton) activity.findViewById(R.id.quick_switch_auto_close)).setChecked(true);
        ((Spinner) activity.findViewById(R.id.quick_switch_position)).setSelection(5); // top_right_vertical
        shadowOf(Looper.getMainLooper()).idle();

        // Both changes must be saved to the controller's preferences.
        android.content.SharedPreferences prefs = app.getSharedPreferences(VMQuickSwitchController.SHARED_PREFS_NAME, Context.MODE_PRIVATE);
        assertTrue(prefs.getBoolean(VMQuickSwitchController.PREFS_AUTO_CLOSE_PANEL, false));
        assertEquals("top_right_vertical", prefs.getString(VMQuickSwitchController.PREFS_POSITION, null));
        List<Intent> sent = shadowOf(app).getBroadcastIntents();
        // One broadcast per change; the second and last one carries both settings, with this app's
        // package as the sender.
        assertEquals(2, sent.size());
        Intent last = sent.get(1);
        assertEquals(VMQuickSwitchController.getBroadcastAction(), last.getAction());
        assertEquals("com.prirerix", last.getStringExtra("sender"));
        VMQuickSwitchConfig config = last.getParcelableExtra("vm_quick_switch_config");
        assertTrue(config.auto_close_panel);
        assertEquals("top_right_vertical", config.icon_position);

        // another instance turns the bar off
        VMQuickSwitchConfig theirs = new VMQuickSwitchConfig();
        theirs.icon_position = "bottom_left_vertical";
        // Writing the config into a parcel and reading it back through CREATOR gives it the form
        // it would have on arrival from another process.
        android.os.Parcel parcel = android.os.Parcel.obtain();
        theirs.writeToParcel(parcel, 0);
        parcel.setDataPosition(0);
        app.sendBroadcast(new Intent(VMQuickSwitchController.getBroadcastAction()).putExtra("sender", "com.prirerix.s4")
                .putExtra("vm_quick_switch_config", VMQuickSwitchConfig.CREATOR.createFromParcel(parcel)));
        shadowOf(Looper.getMainLooper()).idle();
        // The broadcast from s4 is applied to this instance: the bar turns off and the position is
        // taken from it.
        assertFalse(VMQuickSwitchController.getInstance().getEnabled());
        assertEquals("bottom_left_vertical", VMQuickSwitchController.getInstance().getIconPosition());

        // one that carries no config changes nothing
        app.sendBroadcast(new Intent(VMQuickSwitchController.getBroadcastAction()).putExtra("sender", "com.prirerix.s4"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("bottom_left_vertical", VMQuickSwitchController.getInstance().getIconPosition());
    }
}
