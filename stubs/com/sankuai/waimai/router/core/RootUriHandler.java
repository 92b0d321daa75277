// Stand-in for the WMRouter library (com.sankuai.waimai.router), which no registry here serves;
// written from its callers.
package com.sankuai.waimai.router.core;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * The top of the handler chain: offers a request to each child in turn until one ends it; a
 * request that none ends is not found (404).
 */
public class RootUriHandler extends UriHandler {
    private final List<UriHandler> children = new ArrayList<>();

    protected void addChildHandler(UriHandler handler) {
        children.add(handler);
    }

    public <T extends UriHandler> T findChildHandlerByClass(Class<T> clazz) {
        for (UriHandler child : children) {
            if (clazz.isInstance(child)) {
                return clazz.cast(child);
            }
        }
        return null;
    }

    public void startUri(UriRequest request) {
        handle(request, new UriCallback() {
            @Override
            public void onNext() {
                onComplete(404);
            }

            @Override
            public void onComplete(int resultCode) {
                if (resultCode != 200) {
                    Log.w("WMRouter", "startUri " + request.getUri() + ": " + resultCode);
                }
            }
        });
    }

    @Override
    protected boolean shouldHandle(UriRequest request) {
        return request.getUri() != null;
    }

    @Override
    protected void handleInternal(UriRequest request, UriCallback callback) {
        next(0, request, callback);
    }

    private void next(int index, UriRequest request, UriCallback callback) {
        if (index == children.size()) {
            callback.onNext();
            return;
        }
        children.get(index).handle(request, new UriCallback() {
            @Override
            public void onNext() {
                next(index + 1, request, callback);
            }

            @Override
            public void onComplete(int resultCode) {
                callback.onComplete(resultCode);
            }
        });
    }
}
