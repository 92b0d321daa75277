/*
 * Runs the shell commands that lift the phantom-process limit over the shared WirelessAdbManager,
 * and reads that limit back for display. Both methods create the manager lazily under a lock on
 * WirelessAdbManager.class. They log each command through AppLog and turn the output or an
 * exception into an ExecutionResult or a display string.
 */
package com.vellenor.killer.disabler.internal;

import android.content.Context;
import android.util.Log;

import com.vellenor.killer.disabler.R;
import com.vellenor.killer.disabler.domain.model.AdbErrorCode;
import com.vellenor.killer.disabler.domain.model.ExecutionResult;

import javax.net.ssl.SSLException;

public final class AdbCommandExecutor {
    /**
     * Holds the application context, so the executor does not keep a caller's Activity alive.
     */
    public final Context appContext;

    public AdbCommandExecutor(Context context) {
        this.appContext = context.getApplicationContext();
    }

    /**
     * Runs four commands in a fixed order and appends a "command -> output" line for each. The
     * first exception skips the remaining commands and returns a failure carrying the lines
     * gathered so far.
     */
    public final ExecutionResult runUnlockPipeline() {
        // Lazily create the shared ADB manager
        WirelessAdbManager adbManager;
        // The class lock stops two callers from each creating a manager, so both get the same
        // instance.
        synchronized (WirelessAdbManager.class) {
            if (WirelessAdbManager.instance == null) {
                WirelessAdbManager.instance = new WirelessAdbManager(appContext);
            }
            adbManager = WirelessAdbManager.instance;
        }
        StringBuilder rawTerminalOutput = new StringBuilder();
        try {
            // Runs first, so the values written next are not reset by a later device config sync.
            String cmd1 = "device_config set_sync_disabled_for_tests persistent";
            AppLog.log("> " + cmd1);
            String out1 = adbManager.runShellCommand(cmd1);
            rawTerminalOutput.append(cmd1).append(" -> ").append(out1).append("\n");

            // 2147483647 is Integer.MAX_VALUE, the largest limit an int can hold.
            String cmd2 = "device_config put activity_manager max_phantom_processes 2147483647";
            AppLog.log("> " + cmd2);
            String out2 = adbManager.runShellCommand(cmd2);
            rawTerminalOutput.append(cmd2).append(" -> ").append(out2).append("\n");

            String cmd3 = "settings put global settings_enable_monitor_phantom_procs false";
            AppLog.log("> " + cmd3);
            String out3 = adbManager.runShellCommand(cmd3);
            rawTerminalOutput.append(cmd3).append(" -> ").append(out3).append("\n");

            String cmd4 = "device_config get activity_manager max_phantom_processes";
            AppLog.log("> " + cmd4);
            // Reads the limit back, so the success message shows what the device actually holds,
            // such as "2147483647", rather than the value that was sent.
            String numValue = adbManager.runShellCommand(cmd4);
            rawTerminalOutput.append(cmd4).append(" -> ").append(numValue).append("\n");
            AppLog.log("Phantom process restriction disabled! Current max_phantom_processes: " + numValue);

            return ExecutionResult.success(
                    appContext.getString(R.string.adb_unlock_success_limit, numValue),
                    rawTerminalOutput.toString()
            );
        } catch (Exception e) {
            // If the third command throws, the transcript holds only the first two lines. Any
            // exception other than SSLException maps to COMMAND_FAILED.
            Log.e("AdbCommandExecutor", "Exception executing ADB unlock pipeline: " + e.getMessage(), e);
            AppLog.log("Command execution failed: " + e.getMessage());
            String errMsg = appContext.getString(R.string.adb_unlock_failed, e.getMessage());
            AdbErrorCode errCode = AdbErrorCode.COMMAND_FAILED;
            // Map SSL/Unauthorized errors when command fails
            if (e instanceof SSLException) {
                errCode = AdbErrorCode.AUTH_UNAUTHORIZED_NEED_REPAIR;
            }
            return ExecutionResult.failure(errCode, errMsg, rawTerminalOutput.toString());
        }
    }

    /**
     * Returns the raw command output, or the default-limit text when the output is empty. Any
     * exception gives the restricted-limit text, including the NullPointerException from calling
     * isEmpty on a null output.
     */
    public final String queryMaxPhantomProcesses() {
        try {
            WirelessAdbManager adbManager;
            synchronized (WirelessAdbManager.class) {
                if (WirelessAdbManager.instance == null) {
                    WirelessAdbManager.instance = new WirelessAdbManager(appContext);
                }
                adbManager = WirelessAdbManager.instance;
            }
            String res = adbManager.runShellCommand("device_config get activity_manager max_phantom_processes");
            return res.isEmpty() ? appContext.getString(R.string.adb_limit_default) : res;
        } catch (Exception e) {
            return appContext.getString(R.string.adb_limit_restricted);
        }
    }
}
