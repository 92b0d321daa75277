/*
 * Wraps a list of apps so it can be passed as one object.
 */
package com.elnenex.sandbox.vm.message;

import com.elnenex.sandbox.vm.VMEngine;

import java.util.List;

public class AppListResult {
    public List<VMEngine.AppInfo> apps;
    public AppListResult(List<VMEngine.AppInfo> apps) {
        this.apps = apps;
    }
}
