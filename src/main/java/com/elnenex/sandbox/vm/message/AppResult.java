/*
 * Pairs a success flag with an app in a single object.
 */
package com.elnenex.sandbox.vm.message;

import com.elnenex.sandbox.vm.VMEngine;

public class AppResult {
    public boolean success;
    public VMEngine.AppInfo app;
    public AppResult(boolean success, VMEngine.AppInfo app) {
        this.success = success;
        this.app = app;
    }
}
