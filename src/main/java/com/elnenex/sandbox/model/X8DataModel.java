/*
 * Keeps the store's app and task state in one process-wide instance and feeds it to screens
 * through listeners. Catalog requests go through ServerApi.callAsync, and each reply's JSON is
 * turned into AppDataModel lists before it reaches the caller's listener. A download starts with
 * startDownloadApp, which asks the server for the URL. It then stores a DownloadRecord in mRecords
 * and an AppTaskModel in mTasks, both under the record's id, and hands them to startTask. Progress
 * from DownloadManager, and status from the install thread in injectApp, reach the tasks only
 * through update's posts to the main thread. There notifyTask and notifyApp fan each change out by
 * task id and by package.
 */
package com.elnenex.sandbox.model;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;

import com.elnenex.sandbox.download.DownloadCallback;
import com.elnenex.sandbox.download.DownloadManager;
import com.elnenex.sandbox.download.DownloadRecord;
import com.elnenex.sandbox.download.DownloadTasks;
import com.elnenex.sandbox.model.apps.AppList;
import com.elnenex.sandbox.vm.BootService;
import com.elnenex.sandbox.vm.VMEngine;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The app-store model: fronts the server's catalog lists with callbacks on the main thread, and fans
 * app and task state changes out to the listeners registered by package and by task id.
 */
public class X8DataModel {
    /**
     * Set once, by getInstance under the class lock.
     */
    private static X8DataModel sInstance;
    private final ServerApi mServerApi;
    /**
     * A package's list is dropped from the map when its last listener is removed, so the map holds
     * only packages someone is watching.
     */
    private final Map<String, List<AppStateListener>> mAppListeners = new HashMap<>();
    private final Map<Integer, List<TaskStateListener>> mTaskListeners = new HashMap<>();
    /**
     * Always the application context, because getInstance passes getApplicationContext().
     */
    private Context mContext;
    // tasks: the list in the order added, each download's record by task id, the apps they belong to
    private final Handler mMain = new Handler(Looper.getMainLooper());
    /**
     * Identity matters here: update drops a change for a task object that is no longer in this
     * list, even if another object with the same id is.
     */
    private final List<AppTaskModel> mTasks = new ArrayList<>();
    private final Map<Integer, DownloadRecord> mRecords = new HashMap<>();
    private final Map<String, AppDataModel> mApps = new HashMap<>();
    private final List<TaskListListener> mTaskListListeners = new ArrayList<>();
    /**
     * Built on first use by getDownloadManager.
     */
    private DownloadManager mDownloadManager;

    /**
     * Sent to the server as its ordinal in the "period" field (WEEKLY 0, MONTHLY 1, QUARTERLY 2),
     * so reordering the constants changes the request.
     */
    public enum HotType {
        WEEKLY, MONTHLY, QUARTERLY
    }

    public static class Discovery implements Serializable {
        public int appId;
        public String appName;
        public String[] categories;
        public String[] tags;
        public String[] labels;
        public String note;
        public String cpName;
        public boolean disabled;
        public String[] images;
    }

    public static class AppDataModel implements Serializable {
        public String app_icon, shell_pkg, app_pkg, app_name;
        public long app_size;
        public int app_version;
        /** 0 not in the sandbox, 1 sandboxed, 2 sandboxed with an upgrade. */
        public int sandboxed;
        public boolean packaged, enable_sandbox, installed;
        /** Below 0: the app runs natively. */
        public int support_status;
        /**
         * Set by startDownloadApp, and cleared by deleteTask's posted step only while it still
         * points at the deleted task.
         */
        public AppTaskModel task;
        public Discovery discovery;
    }

    public static class AppTaskModel implements Serializable {
        /**
         * For downloads, the DownloadRecord id. For sandbox tasks that injectApp creates itself,
         * generateId of the package and the APK path.
         */
        public int task_id;
        /**
         * 0 idle, 1 and 2 downloading, 3 paused, 4 download error, 5 downloaded, 12 sandbox pending, 13
         * installing into the sandbox, 14 sandbox error, 15 sandbox done.
         */
        public int status;
        /** 1 download, 3 sandbox install. */
        public int task_type;
        public String app_pkg, app_icon, app_name;
        public int app_version;
        public int progress;
        public long speed;
        /**
         * True only for tasks that injectApp creates when it is given none.
         */
        public boolean local;
    }

    public static class SearchData implements Serializable {
        public String keyword;
    }

    public static class HotListData {
        public List<AppDataModel> apps;
        public List<SearchData> searches;
    }

    /** One day of open tests: its date and the apps that open then. */
    public static class OpenDay {
        public String date;
        public List<AppDataModel> apps;
    }

    public interface AppListListener {
        void onCloudAppList(int code, int pageIndex, boolean lastPage, List<AppDataModel> apps);
    }

    public interface OpenTestListListener {
        void onOpenTestList(int code, int maxIndex, int currentIndex, List<OpenDay> days);
    }

    public interface HotListListener {
        void onHotList(int code, HotType type, HotListData data);
    }

    public interface AppStateListener {
        void onAppStateChanged(AppDataModel app);
    }

    public interface TaskStateListener {
        void onTaskAdded(AppTaskModel task);

        void onTaskRemoved(AppTaskModel task);

        void onTaskStateChanged(AppTaskModel task);
    }

    public interface TaskListListener {
        void onTaskList(int action, List<AppTaskModel> taskList);
    }

    /**
     * The context matters only on the first call. Later calls return the same instance whatever
     * context they pass.
     */
    public static synchronized X8DataModel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new X8DataModel(context.getApplicationContext());
        }
        return sInstance;
    }

    private X8DataModel(Context context) {
        mServerApi = new ServerApi(context);
        mContext = context;
    }

    /** The user apps installed on the phone, this one aside, as the sticky AppList; kept in the app map. */
    public void postPhoneApps() {
        PackageManager pm = mContext.getPackageManager();
        List<AppDataModel> apps = new ArrayList<>();
        for (ApplicationInfo info : pm.getInstalledApplications(0)) {
            // System apps and this app itself are left out.
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0 || info.packageName.equals(mContext.getPackageName())) {
                continue;
            }
            AppDataModel app = new AppDataModel();
            app.app_pkg = app.shell_pkg = info.packageName;
            app.app_name = String.valueOf(info.loadLabel(pm));
            // Only the file at sourceDir is measured, so this is the base APK's size.
            app.app_size = new File(info.sourceDir).length();
            app.installed = app.enable_sandbox = true;
            // Overwrites any catalog entry already stored for the same package.
            mApps.put(app.app_pkg, app);
            apps.add(app);
        }
        // Sticky, so a subscriber that registers after this call still receives the latest list.
        EventBus.getDefault().postSticky(new AppList(apps));
    }

    public ServerApi getServerApi() {
        return mServerApi;
    }

    /**
     * The same ServerApi instance that getServerApi returns.
     */
    public ServerApi getBannerApi() {
        return mServerApi;
    }

    public void requestOpenTestList(String deviceId, final int index, final OpenTestListListener listener) {
        mServerApi.callAsync("catalog/opentest", new ServerApi.ReplyCallback() {
            @Override
            public void onReply(int code, Object data) {
                List<OpenDay> days = new ArrayList<>();
                // objects yields an empty list when data is not a JSON array, so a failed reply
                // gives an empty day list.
                for (JSONObject day : objects(data)) {
                    OpenDay openDay = new OpenDay();
                    openDay.date = day.optString("date");
                    openDay.apps = ServerApi.toList(day.opt("apps"), AppDataModel.class);
                    days.add(openDay);
                }
                // maxIndex is the last index of days: 3 days give 2, and no days give -1. The
                // requested index is passed back unchanged.
                listener.onOpenTestList(code, days.size() - 1, index, days);
            }
        }, "deviceId", deviceId, "index", index);
    }

    public void requestHotList(String deviceId, final HotType type, final HotListListener listener) {
        mServerApi.callAsync("catalog/hot", new ServerApi.ReplyCallback() {
            @Override
            public void onReply(int code, Object data) {
                HotListData hot = null;
                // Any reply that is not a JSON object, an error for example, reaches the listener
                // as null data.
                if (data instanceof JSONObject) {
                    hot = new HotListData();
                    hot.apps = ServerApi.toList(((JSONObject) data).opt("apps"), AppDataModel.class);
                    hot.searches = ServerApi.toList(((JSONObject) data).opt("searches"), SearchData.class);
                }
                listener.onHotList(code, type, hot);
            }
        }, "deviceId", deviceId, "period", type.ordinal());
    }

    /** One page (from 1) of the catalog's apps whose name, category or tag holds the keyword ("" for all). */
    public void requestAppList(String deviceId, final int page, int pageSize, String keyword, final AppListListener listener) {
        mServerApi.callAsync("catalog/apps", new ServerApi.ReplyCallback() {
            @Override
            public void onReply(int code, Object data) {
                // A non-object reply is replaced by an empty object, so the fields below fall back
                // to their defaults.
                JSONObject reply = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
                // On code 0 the page is the server's "page", or 0 if that key is missing.
                // Otherwise the requested page is echoed back. "last" is false when absent.
                listener.onCloudAppList(code, code == 0 ? reply.optInt("page") : page, reply.optBoolean("last"),
                        ServerApi.toList(reply.opt("apps"), AppDataModel.class));
            }
        }, "deviceId", deviceId, "page", page, "pageSize", pageSize, "keyword", keyword);
    }

    public void searchCloudApps(String clientId, int page, int pageSize, String query, AppListListener listener) {
        // Only another name for requestAppList, with the query passed as the keyword.
        requestAppList(clientId, page, pageSize, query, listener);
    }

    /** The catalog's app of that id, as a one-app last page. */
    public void requestAppDetail(String deviceId, int appId, final AppListListener listener) {
        mServerApi.callAsync("catalog/detail", new ServerApi.ReplyCallback() {
            @Override
            public void onReply(int code, Object data) {
                List<AppDataModel> apps = new ArrayList<>();
                // The list stays empty unless the reply is both a success and a JSON object.
                // Either way, the listener sees page 1 marked as the last.
                if (code == 0 && data instanceof JSONObject) {
                    apps.add(ServerApi.fromJson((JSONObject) data, AppDataModel.class));
                }
                listener.onCloudAppList(code, 1, true, apps);
            }
        }, "deviceId", deviceId, "appId", appId);
    }

    public void addAppListener(String pkg, AppStateListener listener) {
        add(mAppListeners, pkg, listener);
    }

    public void removeAppListener(String pkg, AppStateListener listener) {
        remove(mAppListeners, pkg, listener);
    }

    /**
     * An alias of addAppListener; both names feed the same map. The other State variants below
     * alias the same way.
     */
    public void addAppStateListener(String pkg, AppStateListener listener) {
        addAppListener(pkg, listener);
    }

    public void removeAppStateListener(String pkg, AppStateListener listener) {
        removeAppListener(pkg, listener);
    }

    public void addTaskListener(int taskId, TaskStateListener listener) {
        add(mTaskListeners, taskId, listener);
    }

    public void removeTaskListener(int taskId, TaskStateListener listener) {
        remove(mTaskListeners, taskId, listener);
    }

    public void addTaskStateListener(int taskId, TaskStateListener listener) {
        addTaskListener(taskId, listener);
    }

    public void removeTaskStateListener(int taskId, TaskStateListener listener) {
        removeTaskListener(taskId, listener);
    }

    /**
     * Synchronized, so two threads asking at once cannot build two managers. The downloads are
     * kept under the app's cache directory.
     */
    public synchronized DownloadManager getDownloadManager() {
        if (mDownloadManager == null) {
            mDownloadManager = new DownloadManager(mContext.getCacheDir().getPath(), 3);
        }
        return mDownloadManager;
    }

    /** The listener gets the current list at once, then the list after each task added or removed. */
    public void addTaskListListener(TaskListListener listener) {
        // Adding a listener twice registers it once, but it still receives the current list again.
        if (!mTaskListListeners.contains(listener)) {
            mTaskListListeners.add(listener);
        }
        // A copy, so a listener cannot change mTasks through the list it receives.
        listener.onTaskList(0, new ArrayList<>(mTasks));
    }

    public void removeTaskListListener(TaskListListener listener) {
        mTaskListListeners.remove(listener);
    }

    public AppDataModel getAppByPkg(String pkg) {
        return mApps.get(pkg);
    }

    public AppTaskModel getTask(int taskId) {
        // A linear scan that returns the first task with that id, or null. Callers use null to
        // mean "not in the list".
        for (AppTaskModel task : mTasks) {
            if (task.task_id == taskId) {
                return task;
            }
        }
        return null;
    }

    /** The downloaded file of a download task. */
    public File getTaskFile(AppTaskModel task) {
        // Needs a record in mRecords for the id, which only startDownloadApp stores.
        return new File(mRecords.get(task.task_id).appDestPath);
    }

    /** Asks the server where the app's APK is and downloads it as a new task. */
    public void startDownloadApp(final AppDataModel app, final String from) {
        // Stored before the request, so getAppByPkg already finds the app while the server is
        // asked.
        mApps.put(app.app_pkg, app);
        mServerApi.callAsync("catalog/download", (code, data) -> {
            // On a failed reply nothing is created and no listener hears anything.
            if (code != 0 || !(data instanceof JSONObject)) {
                return;
            }
            DownloadRecord record = new DownloadRecord();
            record.appUrl = ((JSONObject) data).optString("url");
            record.appDestPath = DownloadTasks.getDestPath(record.appUrl);
            // The task id is the record id, so mRecords, the task listeners and DownloadManager
            // all use the same key.
            record.id = DownloadTasks.generateId(record.appUrl, record.appDestPath, false);
            AppTaskModel task = new AppTaskModel();
            task.task_id = record.id;
            task.task_type = 1;
            task.app_pkg = app.app_pkg;
            task.app_icon = app.app_icon;
            task.app_name = app.app_name;
            task.app_version = app.app_version;
            // Must come before startTask, which reads this record.
            mRecords.put(task.task_id, record);
            app.task = task;
            startTask(task, from);
            notifyApp(app);
        }, "pkg", app.app_pkg, "from_source", from);
    }

    /** Starts or resumes the download; a deleted task comes back into the list. */
    public void startTask(final AppTaskModel task, String from) {
        // The task's record must already be in mRecords, since its destination path is used below.
        DownloadRecord record = mRecords.get(task.task_id);
        // A new task, or one deleteTask took off the list, is added back and announced to the task
        // list listeners.
        if (getTask(task.task_id) == null) {
            mTasks.add(task);
            notifyTask(task, 1);
        }
        // Creates the destination folder before the manager writes to it.
        new File(record.appDestPath).getParentFile().mkdirs();
        // Shows "downloading" at once, before the first progress callback arrives.
        task.status = 1;
        notifyTask(task, 0);
        getDownloadManager().addTask(record, new DownloadCallback() {
            @Override
            public void onProgressUpdate(long downloaded, long total, int speed) {
                // Percent done, in long arithmetic: 512 of 2048 bytes gives 25. An unknown total
                // (0) shows 0.
                update(task, 2, total > 0 ? (int) (downloaded * 100 / total) : 0, speed);
            }

            @Override
            public void onComplete(long downloaded, long total, int elapsedSeconds) {
                update(task, 5, 100, 0);
            }

            @Override
            public void onError(long downloaded, Throwable error, int code) {
                // An error or pause keeps the last progress, so a resumed download shows where it
                // stopped.
                update(task, 4, task.progress, 0);
            }

            @Override
            public void onPause() {
                update(task, 3, task.progress, 0);
            }
        });
    }

    public void pauseTask(AppTaskModel task) {
        getDownloadManager().pauseTask(task.task_id);
        // Set and announced at once, without waiting for the manager's onPause. That callback
        // posts the same status 3 later.
        task.status = 3;
        notifyTask(task, 0);
    }

    /** Stops the task, deletes a download's files and takes it off the list. */
    public void deleteTask(AppTaskModel task) {
        // Works on the object in the list rather than the argument, which may be a different
        // object with the same id. A task that is not in the list is ignored.
        AppTaskModel live = getTask(task.task_id);
        if (live == null) {
            return;
        }
        mTasks.remove(live);
        getDownloadManager().cancelTask(task.task_id);
        DownloadRecord record = mRecords.get(task.task_id);
        // a sandbox task installs its download's APK: it stays for the install's retry
        if (record != null && live.task_type == 1) {
            getDownloadManager().deleteFiles(record.appDestPath);
        }
        AppDataModel app = mApps.get(task.app_pkg);
        // Reset now, so if the task is started again it shows from zero.
        live.status = 0;
        live.progress = 0;
        // heard after the caller's next step, which may take the task up again (the buttons' retry)
        mMain.post(() -> {
            // If the caller took the task up again before this post runs, the removal is never
            // announced.
            if (getTask(live.task_id) != null) {
                return;
            }
            notifyTask(live, -1);
            // Clears the app's task only while it still points at this one, so a newer task set on
            // the app is kept.
            if (app != null && app.task == live) {
                app.task = null;
                notifyApp(app);
            }
        });
    }

    /**
     * Installs the APK into the sandbox as a sandbox task (12 pending, 13 installing, 15 done, 14
     * failed); a download task becomes that sandbox task.
     */
    public void injectApp(final String pkg, final File apk, AppTaskModel task) {
        // Without a task, a local sandbox task is made and added to the list, with its id derived
        // from the package and the APK path.
        if (task == null) {
            task = new AppTaskModel();
            task.task_id = DownloadTasks.generateId(pkg, apk.getPath(), false);
            task.app_pkg = pkg;
            // Named after the stored app if there is one, otherwise after the package.
            task.app_name = mApps.containsKey(pkg) ? mApps.get(pkg).app_name : pkg;
            task.local = true;
            mTasks.add(task);
            notifyTask(task, 1);
        }
        final AppTaskModel t = task;
        // An existing download task keeps its id, so the listeners registered for that id follow
        // it into the sandbox install.
        t.task_type = 3;
        t.status = 12;
        notifyTask(t, 0);
        // a VM that is not running boots first, as VMStartActivity boots it
        final boolean running = VMEngine.getInstance().getRootfsPath() != null || BootService.start(mContext, false, "") == 0;
        new Thread(() -> {
            // Sent through update, so these changes land on the main thread and are dropped if the
            // task was deleted meanwhile.
            update(t, 13, t.progress, 0);
            int ret = running ? VMEngine.getInstance().installPackage(mContext, pkg, apk) : -1;
            update(t, ret == 0 ? 15 : 14, t.progress, 0);
            mMain.post(() -> {
                // The app's sandboxed flag also changes on the main thread, and only after a
                // successful install of an app held in mApps.
                AppDataModel app = mApps.get(pkg);
                if (ret == 0 && app != null) {
                    app.sandboxed = 1;
                    notifyApp(app);
                }
            });
        }).start();
    }

    /** Called on the task's own thread: the change is applied on the main thread. */
    private void update(AppTaskModel task, int status, int progress, long speed) {
        mMain.post(() -> {
            // Drops a late change for a task that was deleted, or whose id now belongs to another
            // object. For example, a progress post queued before deleteTask does not revive the
            // deleted entry.
            if (getTask(task.task_id) != task) {
                return;
            }
            task.status = status;
            task.progress = progress;
            task.speed = speed;
            notifyTask(task, 0);
        });
    }

    /** change: 1 added, -1 removed, 0 state changed; the task list listeners hear of the first two. */
    private void notifyTask(AppTaskModel task, int change) {
        // The listeners are copied first, so one can remove itself while being called.
        for (TaskStateListener l : new ArrayList<>(listeners(mTaskListeners, task.task_id))) {
            if (change > 0) {
                l.onTaskAdded(task);
            } else if (change < 0) {
                l.onTaskRemoved(task);
            } else {
                l.onTaskStateChanged(task);
            }
        }
        if (change != 0) {
            // Each list listener gets its own fresh copy of mTasks, taken after the add or remove.
            for (TaskListListener l : new ArrayList<>(mTaskListListeners)) {
                l.onTaskList(change, new ArrayList<>(mTasks));
            }
        }
    }

    private void notifyApp(AppDataModel app) {
        for (AppStateListener l : new ArrayList<>(listeners(mAppListeners, app.app_pkg))) {
            l.onAppStateChanged(app);
        }
    }

    private static <K, L> List<L> listeners(Map<K, List<L>> map, K key) {
        List<L> listeners = map.get(key);
        // An unknown key gives a new empty list, which is not stored in the map.
        return listeners != null ? listeners : new ArrayList<>();
    }

    private static <K, L> void add(Map<K, List<L>> map, K key, L listener) {
        List<L> listeners = map.get(key);
        if (listeners == null) {
            map.put(key, listeners = new ArrayList<>());
        }
        // The same listener added twice is kept once, so it is also called once per change.
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private static <K, L> void remove(Map<K, List<L>> map, K key, L listener) {
        List<L> listeners = map.get(key);
        // The key goes away only when this call removed the last listener for it.
        if (listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
            map.remove(key);
        }
    }

    private static List<JSONObject> objects(Object data) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; data instanceof org.json.JSONArray && i < ((org.json.JSONArray) data).length(); i++) {
            // optJSONObject gives null for an element that is not an object, so such entries
            // appear as nulls in the list.
            list.add(((org.json.JSONArray) data).optJSONObject(i));
        }
        return list;
    }
}
