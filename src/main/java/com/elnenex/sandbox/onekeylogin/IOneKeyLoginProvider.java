/*
 * The operations a carrier sign-in provider offers: setup through init and preInitEnv, readiness
 * through isEnvOk or an OnEnvOkListener, then the masked number and the token that
 * OneKeyLoginActivity reads.
 */
package com.elnenex.sandbox.onekeylogin;

import android.content.Context;

/**
 * A carrier one-key login service, loaded by OneKeyLoginManager by name.
 */
public interface IOneKeyLoginProvider {
    interface OnEnvOkListener {
        void onEnvOk();
    }

    void init(Context context);

    void setEnvOkListener(OnEnvOkListener listener);

    boolean isEnvOk();

    void preInitEnv();

    /** The SIM's number as the carrier shows it before sign-in (masked), or null. */
    String getMaskedPhoneNumber();

    /** The carrier's sign-in token for this SIM, which the server exchanges for the number; null when none. */
    String getLoginToken();
}
