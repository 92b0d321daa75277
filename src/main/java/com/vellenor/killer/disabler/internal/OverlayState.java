/*
 * Plain mutable holder that MainOverlayController changes and hands to its listener; it does no
 * work itself.
 */
package com.vellenor.killer.disabler.internal;

import com.vellenor.killer.disabler.domain.model.BrandType;
import com.vellenor.killer.disabler.domain.model.UnlockStatus;

/**
 * What the home screen shows. wizardOpen is set while the pairing wizard is open; port is the
 * pairing port that mDNS reported (0 while waiting).
 */
public final class OverlayState {
    public boolean wizardOpen;
    public boolean a14Mode;
    public boolean adbFallback;
    public boolean adbAuthorized;
    /**
     * The screen starts on tab index 1.
     */
    public int activeTab = 1;
    public boolean overlayGranted;
    public int port;
    public boolean loading;
    public BrandType brand;
    /**
     * UNKNOWN until refreshLimit or an unlock attempt sets it.
     */
    public UnlockStatus unlockStatus = UnlockStatus.UNKNOWN;
}
