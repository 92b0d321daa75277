package com.elnenex.sandbox.model;

import android.content.Context;

import org.json.JSONObject;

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
    private static X8DataModel sInstance;
    private final ServerApi mServerApi;
    private final Map<String, List<AppStateListener>> mAppListeners = new HashMap<>();
    private final Map<Integer, List<TaskStateListener>> mTaskListeners = new HashMap<>();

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
        public AppTaskModel task;
        public Discovery discovery;
    }

    public static class AppTaskModel implements Serializable {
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

    public static synchronized X8DataModel getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new X8DataModel(context.getApplicationContext());
        }
        return sInstance;
    }

    private X8DataModel(Context context) {
        mServerApi = new ServerApi(context);
    }

    public ServerApi getServerApi() {
        return mServerApi;
    }

    public ServerApi getBannerApi() {
        return mServerApi;
    }

    public void requestOpenTestList(String deviceId, final int index, final OpenTestListListener listener) {
        mServerApi.callAsync("catalog/opentest", new ServerApi.ReplyCallback() {
            @Override
            public void onReply(int code, Object data) {
                List<OpenDay> days = new ArrayList<>();
                for (JSONObject day : objects(data)) {
                    OpenDay openDay = new OpenDay();
                    openDay.date = day.optString("date");
                    openDay.apps = ServerApi.toList(day.opt("apps"), AppDataModel.class);
                    days.add(openDay);
                }
                listener.onOpenTestList(code, days.size() - 1, index, days);
            }
        }, "deviceId", deviceId, "index", index);
    }

    public void requestHotList(String deviceId, final HotType type, final HotListListener listener) {
        mServerApi.callAsync("catalog/hot", new ServerApi.ReplyCallback() {
            @Override
            public void onReply(int code, Object data) {
                HotListData hot = null;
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
                JSONObject reply = data instanceof JSONObject ? (JSONObject) data : new JSONObject();
                listener.onCloudAppList(code, code == 0 ? reply.optInt("page") : page, reply.optBoolean("last"),
                        ServerApi.toList(reply.opt("apps"), AppDataModel.class));
            }
        }, "deviceId", deviceId, "page", page, "pageSize", pageSize, "keyword", keyword);
    }

    public void searchCloudApps(String clientId, int page, int pageSize, String query, AppListListener listener) {
        requestAppList(clientId, page, pageSize, query, listener);
    }

    /** The catalog's app of that id, as a one-app last page. */
    public void requestAppDetail(String deviceId, int appId, final AppListListener listener) {
        mServerApi.callAsync("catalog/detail", new ServerApi.ReplyCallback() {
            @Override
            public void onReply(int code, Object data) {
                List<AppDataModel> apps = new ArrayList<>();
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

    private static <K, L> void add(Map<K, List<L>> map, K key, L listener) {
        List<L> listeners = map.get(key);
        if (listeners == null) {
            map.put(key, listeners = new ArrayList<>());
        }
        if (!listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    private static <K, L> void remove(Map<K, List<L>> map, K key, L listener) {
        List<L> listeners = map.get(key);
        if (listeners != null && listeners.remove(listener) && listeners.isEmpty()) {
            map.remove(key);
        }
    }

    private static List<JSONObject> objects(Object data) {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; data instanceof org.json.JSONArray && i < ((org.json.JSONArray) data).length(); i++) {
            list.add(((org.json.JSONArray) data).optJSONObject(i));
        }
        return list;
    }
}
