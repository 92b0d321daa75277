/*
 * Robolectric tests of the main screen: its two tabs and the sticky tab-change event, the options
 * menu routes, the all-apps list that feeds a sandbox install, the one-time feature guide and the
 * VIP menu marker. Each test builds a fresh MainActivity and reads started intents from its
 * shadow. The app-list test first boots the VM service and installs test packages into the shadow
 * package manager, so they are there when the screen reads them.
 */
package com.elnenex.sandbox.ui;

import android.app.Application;
import android.app.Dialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.view.Menu;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.ui.event.TabChangeEvent;
import com.elnenex.sandbox.ui.view.AppItemView;
import com.elnenex.sandbox.user.UserProfile;
import com.elnenex.sandbox.vm.BootService;
import com.google.android.material.tabs.TabLayout;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static com.elnenex.sandbox.ui.CatalogScreensTest.await;
import static com.elnenex.sandbox.ui.CatalogScreensTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * The Robolectric application, used as the context for the VM boot, the package manager and
     * the data model.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void showsItsTabsAndPostsTheTabChange() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        TabLayout tabs = main.findViewById(R.id.tab);
        assertEquals(2, tabs.getTabCount());
        assertEquals(main.getString(R.string.main_tab_discovery), ((TextView) tabs.getTabAt(0).getCustomView().findViewById(R.id.text)).getText().toString());
        assertEquals(main.getString(R.string.main_tab_task), ((TextView) tabs.getTabAt(1).getCustomView().findViewById(R.id.text)).getText().toString());
        // the first tab's, posted as the pager is set up
        assertNotNull(EventBus.getDefault().removeStickyEvent(TabChangeEvent.class));

        // The initial event was removed above, so a sticky event found after selecting tab 1 can
        // only come from this selection.
        tabs.getTabAt(1).select();
        assertEquals(1, ((ViewPager) main.findViewById(R.id.view_pager)).getCurrentItem());
        assertNotNull(EventBus.getDefault().getStickyEvent(TabChangeEvent.class));
    }

    @Test
    public void theMenuOpensEachScreenAndTheMissionsThroughTheLoginGate() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Class<?>[] screens = {AllAppActivity.class, VMHideManageActivity.class, UserLoginEntryActivity.class,
                NoAdPayActivity.class, TutorialActivity.class};
        // Menu item ids 0 to 4 map in order onto the screens array, and each click must start
        // exactly that class, as read from the next started intent.
        for (int i = 0; i < screens.length; i++) {
            shadowOf(main).clickMenuItem(i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void allAppsListsThePhonesAppsAndOneTakenIntoTheSandboxTurnsItsButton() throws Exception {
        // BootService.start has to return 0 here before the list can take an app into the sandbox.
        assertEquals(0, BootService.start(app, false, "test"));
        for (String name : new String[] {"Chess", "Maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name.toLowerCase();
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            // Each test package's sourceDir points at an existing temporary file, filled on the
            // next line with 2048 zero bytes.
            info.applicationInfo.sourceDir = File.createTempFile(name, ".apk").getPath();
            Files.write(new File(info.applicationInfo.sourceDir).toPath(), new byte[2048]);
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        shadowOf(main).clickMenuItem(0);
        AllAppActivity all = Robolectric.buildActivity(AllAppActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = all.findViewById(R.id.list);
        // Exactly the two installed packages must be listed; the row texts go into the failure
        // message to show what appeared instead.
        assertEquals(rows(list).toString(), 2, list.getChildCount());
        // Row order is not fixed, so the Chess row is picked by whether the first row's text
        // starts with that label.
        AppItemView chess = (AppItemView) list.getChildAt(rows(list).get(0).startsWith("Chess") ? 0 : 1);
        TextView button = chess.findViewById(R.id.btn);
        assertEquals(all.getString(R.string.sandbox_app), button.getText().toString());

        button.performClick();
        // The click only starts the flow screen; the button turns to the start label only after
        // the screen built from that intent has run.
        Robolectric.buildActivity(InstallOrInjectFlowActivity.class, shadowOf(all).getNextStartedActivity()).setup();
        await(() -> all.getString(R.string.start_app).equals(button.getText().toString()));
        assertEquals(1, chess.getAppData().sandboxed);
        // its sandbox task carries its label
        X8DataModel.getInstance(app).addTaskListListener((action, tasks) -> assertEquals("Chess", tasks.get(0).app_name));
    }

    @Test
    public void theFeatureGuideShowsOnceAndOpensTheTutorials() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Dialog guide = ShadowDialog.getLatestDialog();
        assertEquals(main.getString(R.string.feature_guide1), ((TextView) guide.findViewById(R.id.message)).getText().toString());
        guide.findViewById(R.id.btn_right).performClick();
        assertEquals(TutorialActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // A second MainActivity in the same test must show no new dialog, so the count of shown
        // dialogs stays at one.
        Robolectric.setupActivity(MainActivity.class);
        assertEquals(1, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void theVipEntryIsMarkedUntilTheVipScreenOpensAndTheVisitIsRecorded() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Menu menu = new RoboMenu(main);
        // The menu is built by hand on a RoboMenu so its titles can be read, and it is prepared
        // again later to see the change.
        main.onCreateOptionsMenu(menu);
        main.onPrepareOptionsMenu(menu);
        assertEquals(main.getString(R.string.main_menu_vip_new), menu.findItem(3).getTitle().toString());

        shadowOf(main).clickMenuItem(3);
        Robolectric.buildActivity(NoAdPayActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Opening the VIP screen records one VIP visit for today, and that visit turns the marked
        // title back to the plain one.
        assertEquals(1, UserProfile.countVipEnterToday(main));
        main.onPrepareOptionsMenu(menu);
        assertEquals(main.getString(R.string.main_menu_vip), menu.findItem(3).getTitle().toString());
    }
}
