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
}
