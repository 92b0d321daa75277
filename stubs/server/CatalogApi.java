// Stand-in for the catalog part of the app's own server: banners, app pages, search, hot lists, open tests,
// hot keywords and the players' feed, all computed from the seed catalog in catalog.json beside this file.
package server;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class CatalogApi {
    final JSONObject seed;

    CatalogApi() throws Exception {
        seed = new JSONObject(new String(Files.readAllBytes(new File("stubs/server/catalog.json").toPath()), "UTF-8"));
    }

    /** The reply to a catalog path, or null when the path is not the catalog's. */
    JSONObject answer(String path, JSONObject body) throws Exception {
        JSONArray data = new JSONArray();
        switch (path) {
            case "catalog/banner":
                for (JSONObject banner : list(seed.getJSONArray("banners"))) {
                    data.put(new JSONObject().put("imageUrl", banner.getString("image"))
                            .put("uri", "x8zs://detail?app_id=" + banner.getInt("app")));
                }
                break;
            case "catalog/apps": {
                // one page of the apps whose name, category or tag holds the keyword (all for an empty one)
                String keyword = body.optString("keyword").toLowerCase(Locale.ROOT);
                List<JSONObject> found = new ArrayList<>();
                for (JSONObject app : list(seed.getJSONArray("apps"))) {
                    String text = (app.getString("name") + " " + app.getJSONArray("categories") + app.getJSONArray("tags")).toLowerCase(Locale.ROOT);
                    if (text.contains(keyword)) {
                        found.add(app);
                    }
                }
                int page = body.getInt("page"), size = body.getInt("pageSize");
                for (int i = (page - 1) * size; i >= 0 && i < Math.min(found.size(), page * size); i++) {
                    data.put(toApp(found.get(i)));
                }
                return ok(new JSONObject().put("page", page).put("last", page * size >= found.size()).put("apps", data));
            }
            case "catalog/detail":
                for (JSONObject app : list(seed.getJSONArray("apps"))) {
                    if (app.getInt("id") == body.getInt("appId")) {
                        return ok(toApp(app));
                    }
                }
                return new JSONObject().put("code", 404).put("msg", "no such app");
            case "catalog/hot": {
                // apps by their downloads in the period (0 week, 1 month, 2 quarter), most first; keywords by searches
                int period = body.getInt("period");
                List<JSONObject> apps = list(seed.getJSONArray("apps"));
                apps.sort((a, b) -> b.optJSONArray("downloads").optInt(period) - a.optJSONArray("downloads").optInt(period));
                for (JSONObject app : apps) {
                    data.put(toApp(app));
                }
                JSONArray searches = new JSONArray();
                for (JSONObject keyword : keywords()) {
                    searches.put(new JSONObject().put("keyword", keyword.getString("keyword")));
                }
                return ok(new JSONObject().put("apps", data).put("searches", searches));
            }
            case "catalog/keywords": {
                // the most searched keyword is "hot" (1), a new one "new" (2)
                List<JSONObject> keywords = keywords();
                for (int i = 0; i < keywords.size(); i++) {
                    data.put(new JSONObject().put("keyword", keywords.get(i).getString("keyword"))
                            .put("hintType", i == 0 ? 1 : keywords.get(i).getBoolean("new") ? 2 : 0));
                }
                break;
            }
            case "catalog/opentest":
                for (JSONObject day : list(seed.getJSONArray("openTests"))) {
                    JSONArray apps = new JSONArray();
                    for (int i = 0; i < day.getJSONArray("apps").length(); i++) {
                        apps.put(toApp(byId(day.getJSONArray("apps").getInt(i))));
                    }
                    data.put(new JSONObject().put("date", day.getString("date")).put("apps", apps));
                }
                break;
            case "catalog/hotacc": {
                // newest first; a game in the catalog links to its page, another one to a search
                List<JSONObject> plays = list(seed.getJSONArray("plays"));
                plays.sort((a, b) -> a.optInt("minutesAgo") - b.optInt("minutesAgo"));
                for (JSONObject play : plays) {
                    int appId = 0;
                    for (JSONObject app : list(seed.getJSONArray("apps"))) {
                        appId = app.getString("name").equals(play.getString("game")) ? app.getInt("id") : appId;
                    }
                    data.put(new JSONObject().put("title", play.getString("player")).put("tag", play.getInt("minutesAgo") + " min")
                            .put("time", play.getInt("minutesAgo") + " min").put("name", play.getString("game"))
                            .put("appId", appId).put("clickable", true).put("speed", play.getDouble("speed")));
                }
                break;
            }
            default:
                return null;
        }
        return ok(data);
    }

    private List<JSONObject> keywords() throws Exception {
        List<JSONObject> keywords = list(seed.getJSONArray("keywords"));
        keywords.sort((a, b) -> b.optInt("searches") - a.optInt("searches"));
        return keywords;
    }

    private JSONObject byId(int id) throws Exception {
        for (JSONObject app : list(seed.getJSONArray("apps"))) {
            if (app.getInt("id") == id) {
                return app;
            }
        }
        throw new IllegalArgumentException("no app " + id);
    }

    /** An app as the client reads it: the package fields, whether it may go into the sandbox, and its discovery part. */
    private static JSONObject toApp(JSONObject app) throws Exception {
        JSONObject discovery = new JSONObject().put("appId", app.getInt("id")).put("appName", app.getString("name"))
                .put("categories", app.getJSONArray("categories")).put("tags", app.getJSONArray("tags"))
                .put("labels", app.getJSONArray("categories")).put("cpName", app.getString("cp"))
                .put("note", app.getString("description")).put("images", app.getJSONArray("images"));
        return new JSONObject().put("app_pkg", app.getString("pkg")).put("shell_pkg", app.getString("pkg"))
                .put("app_name", app.getString("name")).put("app_size", app.getLong("size"))
                .put("app_version", app.getInt("version")).put("enable_sandbox", app.getBoolean("enable_sandbox"))
                .put("support_status", app.getInt("support_status")).put("discovery", discovery);
    }

    private static JSONObject ok(Object data) throws Exception {
        return new JSONObject().put("code", 0).put("data", data);
    }

    private static List<JSONObject> list(JSONArray array) throws Exception {
        List<JSONObject> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            list.add(array.getJSONObject(i));
        }
        return list;
    }
}
