/*
 * Lists the failure kinds of the wireless ADB flow. Each kind is tied to the string resource shown
 * to the user by default, and getDefaultMessageResId returns that stored id.
 */
package com.vellenor.killer.disabler.domain.model;

import androidx.annotation.StringRes;

import com.vellenor.killer.disabler.R;

public enum AdbErrorCode {
    /**
     * NONE carries 0 rather than a string id, so callers must not resolve its message.
     */
    NONE(0),
    INVALID_PAIRING_CODE(R.string.error_invalid_pairing_code),
    MDNS_PORT_NOT_FOUND(R.string.error_mdns_port_detect_failed),
    PAIRING_FAILED(R.string.error_pairing_handshake_failed),
    /**
     * Shares the PAIRING_FAILED text, so the two cannot be told apart by message alone.
     */
    PAIRING_CODE_EXPIRED(R.string.error_pairing_handshake_failed),
    CONNECT_TIMEOUT(R.string.error_autoconnect_failed_guide),
    MDNS_DISCOVERY_TIMEOUT(R.string.error_mdns_timeout_guide),
    AUTH_UNAUTHORIZED_NEED_REPAIR(R.string.dialog_auth_failed_msg),
    COMMAND_FAILED(R.string.error_unlock_execution_failed),
    DEVICE_NOT_CONNECTED(R.string.error_adb_not_connected),
    UNKNOWN_ERROR(R.string.error_unknown);

    public final int messageResId;

    AdbErrorCode(int messageResId) {
        this.messageResId = messageResId;
    }

    @StringRes
    public int getDefaultMessageResId() {
        return messageResId;
    }
}
