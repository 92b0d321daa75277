/*
 * Drives the sandbox engine through BootService.start under Robolectric and checks what it leaves
 * behind: the sticky AppListResult on the default EventBus, the app-list database, the foreground
 * service, the power supply files under the rootfs and the install status messages. The shadows
 * append to the static NativeVM.calls list, and every test reads it, so it must start empty each
 * time. Each start passes a label that shows up in that list as "boot <label>", which lets a test
 * tell one boot from another.
 */
package com.elnenex.sandbox.vm;

import android.app.Application;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.BatteryManager;

import com.elnenex.sandbox.vm.db.AppListDao;
import com.elnenex.sandbox.vm.message.AppListResult;

import com.blankj.utilcode.util.Utils;

import org.greenrobot.eventbus.EventBus;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class VMEngineTest {
    private Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        Utils.init(app); // each test has its own Application
        // NativeVM.calls is static and outlives a test; without clearing it, the contains and
        // count checks below would also see earlier tests' calls.
        NativeVM.calls.clear();
    }

    @Test
    public void anAppAddedToTheSandboxShowsInTheAppListAfterBoot() throws Exception {
        // The engine is booted once before installPackage; the installed package is expected in
        // the list only after the next boot.
        assertEquals(0, BootService.start(app, false, "first"));
        File apk = File.createTempFile("game", ".apk");
        // A one-byte file is enough, because the test checks only that the APK ends up at a path
        // that exists as a file.
        Files.write(apk.toPath(), new byte[]{1});
        assertEquals(0, NativeVM.installPackage("com.example.game", apk));

        assertEquals(0, BootService.start(app, false, "second"));

        // The sticky event is the one the second boot posted; a later boot replaces it, so it must
        // be read before the next start.
        AppListResult result = EventBus.getDefault().getStickyEvent(AppListResult.class);
        assertEquals(1, result.apps.size());
        VMEngine.AppInfo game = result.apps.get(0);
        assertEquals("com.example.game", game.packageName);
        assertTrue(new File(game.path).isFile());
        assertTrue(NativeVM.calls.contains("boot second"));

        // Setting root, saving through saveAppInfos and booting again checks that the flag is
        // written to the database and read back into a new sticky event.
        game.root = true;
        VMEngine.getInstance().saveAppInfos(result.apps);
        BootService.start(app, false, "third");
        assertTrue(EventBus.getDefault().getStickyEvent(AppListResult.class).apps.get(0).root);
    }

    @Test
    public void aVersion5AppListThatHasSomeFlagColumnsGetsTheOthersOnUpgrade() {
        // Builds a version-5 database by hand under the file name AppListDao opens, with root but
        // no hide column, so that opening it through AppListDao has to upgrade the table.
        File path = app.getDatabasePath("x8zs_vm.db");
        path.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        old.execSQL("CREATE TABLE app_list(app_pkg VARCHAR PRIMARY KEY, app_name VARCHAR, app_icon VARCHAR,"
                + " app_path VARCHAR, app_version INTEGER, status INTEGER, root INTEGER)");
        // The stored version 5 is what makes the DAO's helper see an older schema and upgrade it
        // instead of creating a new one.
        old.setVersion(5);
        old.close();

        VMEngine.AppInfo game = new VMEngine.AppInfo();
        game.packageName = "com.example.game";
        game.hide = true;
        AppListDao dao = new AppListDao(app);
        // insertApp returning 0 and hide reading back true show that the upgrade added the hide
        // column.
        assertEquals(0, dao.insertApp(game));
        assertTrue(dao.findAppByPackage("com.example.game").hide);
    }

    @Test
    public void bootServiceRunsInitInTheForegroundUntilTheVMShutsDown() {
        // With true the start only queues a service intent, so nothing boots until the service is
        // built from that intent below.
        assertEquals(0, BootService.start(app, true, "daemon"));
        Intent intent = shadowOf(app).getNextStartedService();
        assertEquals(BootService.class.getName(), intent.getComponent().getClassName());

        ServiceController<BootService> controller = Robolectric.buildService(BootService.class, intent).create();
        // Two start commands still give one "boot daemon" call, so a repeated start command must
        // not boot a second time.
        controller.startCommand(0, 1);
        controller.startCommand(0, 2);
        assertEquals(1, NativeVM.calls.stream().filter("boot daemon"::equals).count());
        assertNotNull(shadowOf(controller.get()).getLastForegroundNotification());

        // shutdown(false) must take the service out of the foreground on its own; this is checked
        // before the controller destroys the service.
        VMEngine.getInstance().shutdown(false);
        assertTrue(shadowOf(controller.get()).isForegroundStopped());
        controller.destroy();
    }

    @Test
    public void aBatteryChangeIsWrittenToThePowerSupplyFiles() throws Exception {
        // The boot must come first, so that the rootfs path exists and something is listening for
        // the battery broadcasts.
        BootService.start(app, false, "");
        File supply = new File(VMEngine.getInstance().getRootfsPath(), "socket/vmhal/power_supply");
        app.sendBroadcast(battery(5, BatteryManager.BATTERY_PLUGGED_USB));
        // Idling the main looper delivers each broadcast before the next one is sent, so the 57%
        // AC broadcast is the last state written.
        shadowOf(app.getMainLooper()).idle();
        app.sendBroadcast(battery(57, BatteryManager.BATTERY_PLUGGED_AC));
        shadowOf(app.getMainLooper()).idle();

        File dcType = new File(supply, "dc/type");
        // The files are written off the main thread: this polls for dc/type for up to 100 × 50 ms
        // = 5 s, then waits another 200 ms for the remaining writes.
        for (int i = 0; i < 100 && !dcType.exists(); i++) Thread.sleep(50);
        Thread.sleep(200);
        // The values follow the last broadcast: level 57 with AC plugged, so dc/online is 1 and
        // usb/online is 0, and the status text comes from BATTERY_STATUS_CHARGING.
        assertEquals("57\n", read(new File(supply, "battery/capacity")));
        assertEquals("Charging\n", read(new File(supply, "battery/status")));
        assertEquals("1\n", read(new File(supply, "dc/online")));
        assertEquals("0\n", read(new File(supply, "usb/online")));
        // power_update sits one directory above power_supply and, unlike the other files, holds no
        // trailing newline.
        assertEquals("1", read(new File(supply, "../power_update")));
        assertFalse(read(new File(supply, "usb/type")).isEmpty());
    }

    @Test
    public void installResultCodesGiveTheirMessages() {
        // -113 has its own literal message, while -114 falls back to the app's generic
        // unknown-failure string.
        assertEquals("The package has no native code for this device", InstallStatusMessages.getInstallStatusMessage(app, -113));
        assertEquals(app.getString(com.elnenex.sandbox.R.string.install_failed_unknown_msg),
                InstallStatusMessages.getInstallStatusMessage(app, -114));
    }

    /**
     * Every broadcast reports charging; only the level and the plug type differ between calls.
     */
    private static Intent battery(int level, int plugged) {
        return new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("level", level).putExtra("plugged", plugged)
                .putExtra("status", BatteryManager.BATTERY_STATUS_CHARGING);
    }

    private static String read(File file) throws Exception {
        // Reads the whole file and decodes it as UTF-8, so the comparisons include any trailing
        // newline.
        return new String(Files.readAllBytes(file.toPath()), "UTF-8");
    }
}
