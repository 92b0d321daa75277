/*
 * Holds an app with its index, plus an optional status code and message.
 */
package com.elnenex.sandbox.vm.message;

import com.elnenex.sandbox.vm.VMEngine;

public class AppTask {
    public int appIndex;
    public VMEngine.AppInfo app;
    public int status;
    public String message;
    /**
     * This form leaves status at 0 and message null.
     */
    public AppTask(int appIndex, VMEngine.AppInfo app) {
        this.appIndex = appIndex;
        this.app = app;
    }
    public AppTask(int appIndex, VMEngine.AppInfo app, int status, String message) {
        this.appIndex = appIndex;
        this.app = app;
        this.status = status;
        this.message = message;
    }
}
