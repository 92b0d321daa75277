/*
 * Carries the outcome of one update check. Each constructor fixes success, so a failure event has
 * only error_msg set, and a success event leaves error_msg null.
 */
package com.elnenex.sandbox.update.event;

/**
 * Posted when an update check ends: on success with its result (an X8Updater constant), else with
 * the error message; from_user tells a check the user asked for.
 */
public class CheckUpdateResultEvent {
    public final boolean success;
    public final boolean from_user;
    public int update_result;
    public String version_name;
    public boolean has_update;
    public String error_msg;

    /**
     * update_result stays 0, version_name null and has_update false on this failure path.
     */
    public CheckUpdateResultEvent(boolean fromUser, String errorMsg) {
        this.success = false;
        this.from_user = fromUser;
        this.error_msg = errorMsg;
    }

    public CheckUpdateResultEvent(boolean fromUser, int updateResult, String versionName, boolean hasUpdate) {
        this.success = true;
        this.from_user = fromUser;
        this.update_result = updateResult;
        this.version_name = versionName;
        this.has_update = hasUpdate;
    }
}
