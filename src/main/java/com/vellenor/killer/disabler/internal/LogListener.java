/*
 * Receives AppLog events; AppLog calls both methods on the main thread.
 */
package com.vellenor.killer.disabler.internal;

public interface LogListener {
    void onLogAdded(String logLine);
    void onLogsCleared();
}
