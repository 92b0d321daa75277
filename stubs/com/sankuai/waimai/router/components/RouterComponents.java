// Stand-in for the WMRouter library (com.sankuai.waimai.router), which no registry here serves;
// written from its callers.
package com.sankuai.waimai.router.components;

import android.content.Intent;

import com.sankuai.waimai.router.core.UriRequest;

public class RouterComponents {
    private static DefaultActivityLauncher activityLauncher = new DefaultActivityLauncher();

    public static void setActivityLauncher(DefaultActivityLauncher launcher) {
        activityLauncher = launcher;
    }

    public static int startActivity(UriRequest request, Intent intent) {
        return activityLauncher.startActivity(request, intent);
    }
}
