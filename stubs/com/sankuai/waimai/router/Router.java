// Stand-in for the WMRouter library (com.sankuai.waimai.router), which no registry here serves;
// written from its callers.
package com.sankuai.waimai.router;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.sankuai.waimai.router.core.RootUriHandler;
import com.sankuai.waimai.router.core.UriRequest;

public class Router {
    private static RootUriHandler rootHandler;

    public static void init(RootUriHandler root) {
        rootHandler = root;
    }

    public static void startUri(Context context, String uri) {
        if (rootHandler == null) {
            Log.e("WMRouter", "startUri before init: " + uri);
            return;
        }
        rootHandler.startUri(new UriRequest(context, Uri.parse(uri)));
    }
}
