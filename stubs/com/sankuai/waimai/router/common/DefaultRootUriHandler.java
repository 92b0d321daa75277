// Stand-in for the WMRouter library (com.sankuai.waimai.router), which no registry here serves;
// written from its callers.
package com.sankuai.waimai.router.common;

import android.content.Context;

import com.sankuai.waimai.router.core.RootUriHandler;

/**
 * The root for an app whose own pages live under one scheme and host; its last child starts
 * whatever activity the URI resolves to.
 */
public class DefaultRootUriHandler extends RootUriHandler {
    public DefaultRootUriHandler(Context context, String defaultScheme, String defaultHost) {
        addChildHandler(new StartUriHandler(context.getPackageName(), defaultScheme, defaultHost));
    }
}
