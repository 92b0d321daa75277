// Stand-in for the WMRouter library (com.sankuai.waimai.router), which no registry here serves;
// written from its callers.
package com.sankuai.waimai.router.core;

import android.content.Context;
import android.net.Uri;

import java.util.HashMap;
import java.util.Map;

/**
 * A URI to open, the context that opens it and named fields that travel with it.
 */
public class UriRequest {
    private final Context context;
    private final Uri uri;
    private final Map<String, Object> fields = new HashMap<>();

    public UriRequest(Context context, Uri uri) {
        this.context = context;
        this.uri = uri;
    }

    public Context getContext() {
        return context;
    }

    public Uri getUri() {
        return uri;
    }

    public UriRequest putField(String key, Object value) {
        fields.put(key, value);
        return this;
    }

    public boolean hasField(String key) {
        return fields.containsKey(key);
    }

    public int getIntField(String key, int defaultValue) {
        Object value = fields.get(key);
        return value instanceof Integer ? (Integer) value : defaultValue;
    }

    public <T> T getField(Class<T> clazz, String key) {
        Object value = fields.get(key);
        return clazz.isInstance(value) ? clazz.cast(value) : null;
    }
}
