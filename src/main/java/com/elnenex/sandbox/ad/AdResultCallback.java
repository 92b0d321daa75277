/*
 * onAdPlayStart comes right after the proxy launch; onAdPlayResult comes once, when the flow
 * finishes.
 */
package com.elnenex.sandbox.ad;

/**
 * Outcome of an ad flow started by AdManagerEx; the result is AdProxyActivity's result code.
 */
public interface AdResultCallback {
    public void onAdPlayStart();
    public void onAdPlayResult(int result);
}
