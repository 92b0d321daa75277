/*
 * Immutable pairing target for wireless ADB: host, pairing port, connection port and pairing code.
 * The constructor fills in defaults, and isValid checks whether pairing can be attempted.
 */
package com.vellenor.killer.disabler.domain.model;

public class AdbPairingInfo {
    public final String host;
    public final int pairingPort;
    public final int connectionPort;
    public final String pairingCode;

    public AdbPairingInfo(String host, int pairingPort, String pairingCode) {
        this(host, pairingPort, 5555, pairingCode);
    }

    public AdbPairingInfo(String host, int pairingPort, int connectionPort, String pairingCode) {
        this.host = host != null && !host.isEmpty() ? host : "127.0.0.1";
        this.pairingPort = pairingPort;
        this.connectionPort = connectionPort > 0 ? connectionPort : 5555;
        this.pairingCode = pairingCode;
    }

    public int getConnectionPort() {
        return connectionPort;
    }

    public String getHost() {
        return host;
    }

    public String getPairingCode() {
        return pairingCode;
    }

    public int getPairingPort() {
        return pairingPort;
    }

    /**
     * Returns the pairing port, the same value as getPairingPort, not the connection port.
     */
    public int getPort() {
        return pairingPort;
    }

    public boolean isValid() {
        // Ports outside 1..65535 fail; the host and the connection port are not part of this
        // check.
        return pairingPort > 0 && pairingPort <= 65535 && isValidPairingCode();
    }

    public boolean isValidPairingCode() {
        // The code is trimmed before counting, so " 123456 " passes while "12345" or null fails.
        return pairingCode != null && pairingCode.trim().length() == 6;
    }
}
