/*
 * Immutable outcome of an ADB operation: success flag, error code, user-facing message and raw
 * command output. The constructor replaces nulls, the static factories pick a matching code, and
 * the getters derive display text from these fields.
 */
package com.vellenor.killer.disabler.domain.model;

import androidx.annotation.NonNull;

public class ExecutionResult {
    public final boolean success;
    public final AdbErrorCode errorCode;
    public final String message;
    public final String rawOutput;

    public ExecutionResult(boolean success, @NonNull AdbErrorCode errorCode, String message, String rawOutput) {
        this.success = success;
        // A null code is accepted despite @NonNull: it becomes NONE on success and UNKNOWN_ERROR
        // on failure.
        this.errorCode = errorCode != null ? errorCode : (success ? AdbErrorCode.NONE : AdbErrorCode.UNKNOWN_ERROR);
        // After construction, message and rawOutput are never null; a null argument turns into an
        // empty string.
        this.message = message != null ? message : "";
        this.rawOutput = rawOutput != null ? rawOutput : "";
    }

    public static ExecutionResult failure(String message) {
        return new ExecutionResult(false, AdbErrorCode.UNKNOWN_ERROR, message, "");
    }

    public static ExecutionResult success(String message) {
        // The message is reused as the raw output, so getOutput and getRawOutput both return it.
        return new ExecutionResult(true, AdbErrorCode.NONE, message, message);
    }

    @NonNull
    public AdbErrorCode getErrorCode() {
        return errorCode != null ? errorCode : AdbErrorCode.NONE;
    }

    /**
     * Returns an empty string on success, even when a message is set.
     */
    public String getErrorMessage() {
        return success ? "" : message;
    }

    public String getMessage() {
        return message;
    }

    public String getOutput() {
        // Falls back to the message when there is no raw output; for example, failure("timeout")
        // has rawOutput "" and so returns "timeout".
        return rawOutput != null && !rawOutput.isEmpty() ? rawOutput : message;
    }

    public String getRawOutput() {
        return rawOutput;
    }

    public boolean isSuccess() {
        return success;
    }

    public static ExecutionResult failure(@NonNull AdbErrorCode errorCode, String message) {
        return new ExecutionResult(false, errorCode, message, "");
    }

    public static ExecutionResult success(String message, String rawOutput) {
        return new ExecutionResult(true, AdbErrorCode.NONE, message, rawOutput);
    }

    public static ExecutionResult failure(@NonNull AdbErrorCode errorCode, String message, String rawOutput) {
        return new ExecutionResult(false, errorCode, message, rawOutput);
    }
}
