/*
 * Robolectric tests around downloads and tasks. An AppItemView row downloads an APK from the local
 * AppServer, the task list shows that task and deletes it, the install flow takes a download into
 * the sandbox, and routed links open the tutorials or web pages. The download helper feeds most
 * tests, while the task helper builds bare task models so rows can be bound without a download.
 * All tests go through the X8DataModel singleton of the Robolectric application to find task files
 * and listeners.
 */
package com.elnenex.sandbox.ui;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.elnenex.sandbox.R;
import com.elnenex.sandbox.model.TutorialModel;
import com.elnenex.sandbox.model.X8DataModel;
import com.elnenex.sandbox.model.X8DataModel.AppDataModel;
import com.elnenex.sandbox.model.X8DataModel.AppTaskModel;
import com.elnenex.sandbox.ui.task.TaskManagerActivity;
import com.elnenex.sandbox.ui.view.AppItemView;
import com.elnenex.sandbox.ui.view.TaskItemView;
import com.elnenex.sandbox.util.UriRouter;
import com.elnenex.sandbox.vm.BootService;
import com.elnenex.sandbox.vm.NativeVM;
import com.elnenex.sandbox.vm.message.AppListResult;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;

import server.AppServer;

import static com.elnenex.sandbox.ui.CatalogScreensTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The task list, the install flow and the tutorials. */
@RunWith(RobolectricTestRunner.class)
public class TasksTest {
    /**
     * The application context for the data model and for reading started intents off its shadow.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Puts an APK of that package on the stand-in's file server and taps the download button of the
     * app's row; returns the row once the download is done.
     */
    private AppItemView download(android.app.Activity activity, String pkg, boolean sandbox) throws Exception {
        // 3 << 20 is 3,145,728 bytes, and the fixed Random seed of 7 makes the APK content the
        // same on every run.
        byte[] apk = new byte[3 << 20];
        new Random(7).nextBytes(apk);
        Files.write(new File(AppServer.start().downloads.root, pkg + ".apk").toPath(), apk);
        AppDataModel game = new AppDataModel();
        game.app_pkg = pkg;
        game.app_name = "Test Game";
        game.enable_sandbox = sandbox;
        AppItemView row = new AppItemView(activity);
        row.setAppData(game);
        row.findViewById(R.id.btn).performClick();
        // The helper returns only once the game's task exists and has reached status 5, which the
        // first test sees shown as "Downloaded" at full progress.
        await(() -> game.task != null && game.task.status == 5);
        return row;
    }

    @Test
    public void aDownloadShowsItsProgressAndStateInTheTaskListAndIsDeletedAfterTheConfirm() throws Exception {
        TaskManagerActivity activity = Robolectric.setupActivity(TaskManagerActivity.class);
        ListView list = activity.findViewById(R.id.list);
        AppItemView row = download(activity, "com.example.tasks", false);
        // A finished download that is not for the sandbox turns the row's button into the install
        // action.
        assertEquals(activity.getString(R.string.install_app), ((TextView) row.findViewById(R.id.btn)).getText().toString());
        await(() -> list.getAdapter().getCount() == 1 && list.getChildCount() == 1);
        assertEquals("Test Game", ((TextView) list.getChildAt(0).findViewById(R.id.name)).getText().toString());
        assertEquals("Downloaded", ((TextView) list.getChildAt(0).findViewById(R.id.status)).getText().toString());
        assertEquals(100, ((ProgressBar) list.getChildAt(0).findViewById(R.id.progress)).getProgress());
        // the task row's button, which holds only the task, installs the app that is not for the sandbox
        TextView taskButton = list.getChildAt(0).findViewById(R.id.btn);
        assertEquals(activity.getString(R.string.install_app), taskButton.getText().toString());
        shadowOf(app).clearNextStartedActivities();
        taskButton.performClick();
        // The task row's click starts an activity whose action extra is 3; earlier starts were
        // cleared, so this is the next intent read off the application's shadow.
        assertEquals(3, shadowOf(app).getNextStartedActivity().getIntExtra("action", 0));
        X8DataModel dm = X8DataModel.getInstance(app);
        // The downloaded file is found through the model's task for the package and must hold all
        // 3 << 20 bytes.
        File file = dm.getTaskFile(dm.getAppByPkg("com.example.tasks").task);
        assertEquals(3 << 20, file.length());

        list.getChildAt(0).findViewById(R.id.del).performClick();
        // Deleting asks for confirmation, and the right button of the latest dialog confirms it.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
        // Both the list row and the file on disk must go, and the app row falls back to the
        // download label.
        await(() -> list.getAdapter().getCount() == 0 && !file.exists());
        assertEquals(activity.getString(R.string.download), ((TextView) row.findViewById(R.id.btn)).getText().toString());
    }

    @Test
    public void anInstalledAppOlderThanItsDownloadControlsTheDownload() {
        TaskManagerActivity activity = Robolectric.setupActivity(TaskManagerActivity.class);
        AppDataModel game = new AppDataModel();
        game.app_pkg = "com.example.older";
        game.installed = true;
        game.app_version = 3;
        // Installed version 3 is below the task's version 4, so the pending download, not the
        // installed app, decides the button.
        game.task = task(7, game.app_pkg, 2);
        game.task.app_version = 4;
        AppItemView row = new AppItemView(activity);
        row.setAppData(game);
        TextView button = row.findViewById(R.id.btn);
        assertEquals(activity.getString(R.string.downloading), button.getText().toString());
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        // A click on the running download turns the button to the resume label and starts no
        // activity.
        assertEquals(activity.getString(R.string.resume), button.getText().toString());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void aTaskRowBoundToAnotherTaskForgetsTheEarlierApp() {
        TaskItemView row = new TaskItemView(Robolectric.setupActivity(TaskManagerActivity.class));
        row.setTask(task(1, "com.example.first", 5));
        AppDataModel first = new AppDataModel();
        first.app_pkg = "com.example.first";
        first.sandboxed = 1;
        // The first app's sandbox state turns the status into the sandbox-complete text.
        row.onAppStateChanged(first);
        TextView status = row.findViewById(R.id.status);
        assertEquals(app.getString(R.string.sandbox_complete_status), status.getText().toString());
        // Rebinding to a task of another package must drop the first app's state: status 3 shows
        // the paused text, not the sandbox one.
        row.setTask(task(2, "com.example.second", 3));
        assertEquals(app.getString(R.string.download_pause_status), status.getText().toString());
    }

    @Test
    public void theTaskListLeavesTheModelWhileStoppedAndComesBackOnStart() throws Exception {
        ActivityController<TaskManagerActivity> controller = Robolectric.buildActivity(TaskManagerActivity.class).setup();
        Fragment list = controller.get().getSupportFragmentManager().findFragmentById(R.id.task_fragment);
        // The private listener list is read by reflection; the reference stays live, so the later
        // contains checks see each register and unregister.
        Field listeners = X8DataModel.class.getDeclaredField("mTaskListListeners");
        listeners.setAccessible(true);
        List<?> registered = (List<?>) listeners.get(X8DataModel.getInstance(app));
        // Stopping removes the list fragment from the model's listeners, starting adds it back,
        // and destroy leaves it removed.
        controller.pause().stop();
        assertFalse(registered.contains(list));
        controller.restart().start();
        assertTrue(registered.contains(list));
        controller.stop().destroy();
        assertFalse(registered.contains(list));
    }

    /**
     * Builds a bare task of type 1 with the given id, package and status, which is enough for rows
     * to bind without a real download.
     */
    private static AppTaskModel task(int id, String pkg, int status) {
        AppTaskModel task = new AppTaskModel();
        task.task_id = id;
        task.task_type = 1;
        task.app_pkg = pkg;
        task.status = status;
        return task;
    }

    @Test
    public void aDownloadedApkTakenIntoTheSandboxShowsInTheVmAppList() throws Exception {
        // The VM service has to start with result 0 before a sandbox install can finish.
        assertEquals(0, BootService.start(app, false, "tasks"));
        TaskManagerActivity activity = Robolectric.setupActivity(TaskManagerActivity.class);
        AppItemView row = download(activity, "com.example.sandboxed", true);
        row.findViewById(R.id.btn).performClick();
        Intent flow = shadowOf(app).getNextStartedActivity();
        // For an app with enable_sandbox set, the row's click after the download starts the flow
        // with action 4 rather than the 3 seen for a plain install.
        assertEquals(4, flow.getIntExtra("action", 0));
        Robolectric.buildActivity(InstallOrInjectFlowActivity.class, flow).setup();

        // Waits until the row's app shows sandboxed as 1; by then the task stands at status 15 and
        // the sticky AppListResult lists the package.
        await(() -> row.getAppData().sandboxed == 1);
        assertEquals(15, X8DataModel.getInstance(app).getAppByPkg("com.example.sandboxed").task.status);
        AppListResult result = EventBus.getDefault().getStickyEvent(AppListResult.class);
        assertTrue(result.apps.stream().anyMatch(a -> a.packageName.equals("com.example.sandboxed")));
    }

    @Test
    public void aCatalogAppForTheSandboxIsAddedFromTheMainScreenWithoutTheVmScreenRetriedAfterAFailureAndOpened() throws Exception {
        File rootfs = new File(app.getFilesDir(), "rootfs");
        assertTrue(rootfs.createNewFile()); // a file where the VM's folder goes: the first boot fails
        Files.write(new File(AppServer.start().downloads.root, "com.example.starracer.apk").toPath(), new byte[3 << 20]);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ListView list = main.findViewById(R.id.list);
        // More than 12 catalog entries means the main list has loaded, including the recommend
        // block that the loop below searches.
        await(() -> list.getAdapter().getCount() > 12);
        CatalogScreensTest.rows(list);
        View row = null;
        for (int i = 0; row == null; i++) { // the recommend list's row, above the weekly block
            View child = list.getChildAt(i);
            row = child instanceof AppItemView && ((AppItemView) child).getAppData().app_pkg.equals("com.example.starracer") ? child : null;
        }
        TextView button = row.findViewById(R.id.btn);
        shadowOf(app).clearNextStartedActivities();
        button.performClick();
        // The first click downloads the catalog APK, and the button turns to the sandbox label
        // once the download is done.
        await(() -> button.getText().toString().equals(main.getString(R.string.sandbox_app)));
        button.performClick();
        Robolectric.buildActivity(InstallOrInjectFlowActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // With a file at the rootfs path the flow fails, and the button offers a retry.
        await(() -> button.getText().toString().equals(main.getString(R.string.please_retry)));

        // Removing the blocking file lets the retried flow succeed.
        assertTrue(rootfs.delete());
        button.performClick();
        Robolectric.buildActivity(InstallOrInjectFlowActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        await(() -> button.getText().toString().equals(main.getString(R.string.start_app)));
        // Adding the app to the sandbox starts no further screen.
        assertNull(shadowOf(app).getNextStartedActivity());
        button.performClick();
        // Starting the app goes through VMStartActivity, which starts VMHostActivity; running both
        // records the launch call in NativeVM.calls.
        Robolectric.buildActivity(VMStartActivity.class, shadowOf(app).getNextStartedActivity()).create();
        Robolectric.buildActivity(VMHostActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        assertTrue(NativeVM.calls.contains("launch com.example.starracer"));
    }

    @Test
    public void aTutorialLinkOpensTheNewestGuideWhoseLinkOpensItsSettings() {
        // The x8zs tutorial link, routed from this activity, opens TutorialActivity.
        UriRouter.openUri(Robolectric.setupActivity(TaskManagerActivity.class), "x8zs://tutorial", "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(TutorialActivity.class.getName(), intent.getComponent().getClassName());
        TutorialActivity tutorial = Robolectric.buildActivity(TutorialActivity.class, intent).setup().get();

        // The first guide returned for false is the camera guide, and its title, description and
        // image fill the tutorial screen.
        TutorialModel.GuideItem camera = TutorialModel.getInstance().getGuides(false).get(0);
        assertEquals("camera", camera.key);
        assertEquals(camera.title, ((TextView) tutorial.findViewById(R.id.title)).getText().toString());
        assertEquals(camera.description, ((TextView) tutorial.findViewById(R.id.desc)).getText().toString());
        assertNotNull(((ImageView) tutorial.findViewById(R.id.image)).getDrawable());
        // The guide's link opens the VM settings screen.
        tutorial.findViewById(R.id.link).performClick();
        assertEquals(VMSettingActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // The next button moves to the second guide in the same list order.
        tutorial.findViewById(R.id.next).performClick();
        assertEquals(TutorialModel.getInstance().getGuides(false).get(1).title,
                ((TextView) tutorial.findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void aWebLinkOpensTheWebPageAndABadDetailLinkOpensNothing() {
        TaskManagerActivity host = Robolectric.setupActivity(TaskManagerActivity.class);
        UriRouter.openUri(host, "https://example.com/help", "test");
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // An https link opens WebViewActivity and passes the address as the url extra.
        assertEquals("https://example.com/help", intent.getStringExtra("url"));
        // A detail link naming an unknown app id starts no activity at all.
        UriRouter.openUri(host, "x8zs://detail?app_id=none", "test");
        assertEquals(null, shadowOf(app).getNextStartedActivity());
    }
}
