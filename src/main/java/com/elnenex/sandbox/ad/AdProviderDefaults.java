/*
 * The in-view ad fallback ignores its provider, container and arguments, and returns false on
 * every call.
 */
package com.elnenex.sandbox.ad;

import android.os.Bundle;
import android.view.ViewGroup;

/**
 * Shared behaviour for AdProvider methods a backend does not implement itself.
 */
public final class AdProviderDefaults {
    /** A backend without in-view ads shows nothing in the container. */
    public static boolean loadAndShowInViewAd(AdProvider provider, ViewGroup container, Bundle args) {
        return false;
    }
}
