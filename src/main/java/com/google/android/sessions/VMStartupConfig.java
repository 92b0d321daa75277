package com.google.android.sessions;

import org.json.JSONArray;
import org.json.JSONObject;

public class VMStartupConfig {
    public String appId;
    public String appName;
    public int versionCode;
    public String workingDir;
    public String logPath;
    public String launcher;
    public String[] args;
    public String[] envVars;
    public int type;
    public boolean autoRestart;
    public boolean autoStart;
    public int priority;
    public String description;
    public String iconUrl;

    public static VMStartupConfig fromJson(String json) throws Exception {
        VMStartupConfig config = new VMStartupConfig();
        JSONObject object = new JSONObject(json);

        config.appId = object.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        config.appName = object.getString(StringDecoder.decode(new byte[]{}, new byte[]{}));
        config.versionCode = object.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
        config.type = object.getInt(StringDecoder.decode(new byte[]{}, new byte[]{}));
        config.autoRestart = object.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
        config.autoStart = object.getBoolean(StringDecoder.decode(new byte[]{}, new byte[]{}));
        config.priority = object.optInt(StringDecoder.decode(new byte[]{}, new byte[]{}), 0);
        config.description = object.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        config.args = getStringArray(object, StringDecoder.decode(new byte[]{}, new byte[]{}));
        config.envVars = getStringArray(object, StringDecoder.decode(new byte[]{}, new byte[]{}));
        config.workingDir = object.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        config.launcher = object.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        config.iconUrl = object.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");
        config.logPath = object.optString(StringDecoder.decode(new byte[]{}, new byte[]{}), "");

        return config;
    }

    private static String[] getStringArray(JSONObject obj, String key) throws Exception {
        Object value = obj.opt(key);
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            String[] args = new String[array.length()];

            for (int i = 0; i < args.length; i++) {
                args[i] = array.getString(i);
            }

            return args;
        } else if (value != null) {
            return new String[]{value.toString()};
        } else return new String[]{};
    }

    private static void putStringArray(JSONObject obj, String key, String[] args) throws Exception {
        JSONArray array = new JSONArray();

        for (int i = 0; i < args.length; i++) {
            array.put(i, args[i]);
        }
        obj.put(key, array);
    }


    public String toJson() throws Exception {
        JSONObject object = new JSONObject();

        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), appId);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), appName);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), versionCode);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), type);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), autoRestart);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), autoStart);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), priority);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), description);
        putStringArray(object, StringDecoder.decode(new byte[]{}, new byte[]{}), args);
        putStringArray(object, StringDecoder.decode(new byte[]{}, new byte[]{}), envVars);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), workingDir);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), launcher);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), iconUrl);
        object.put(StringDecoder.decode(new byte[]{}, new byte[]{}), logPath);

        return object.toString();
    }
}
