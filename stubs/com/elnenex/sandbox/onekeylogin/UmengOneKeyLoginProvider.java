// Stand-in for the carrier one-key sign-in SDK (Umeng's), which OneKeyLoginManager loads by name: no
// carrier gateway is reached. The environment is ready while the device reports a ready SIM; the number is
// the one the SIM reports, and the token carries it (Base64) for the server stand-in to read back.
package com.elnenex.sandbox.onekeylogin;

import android.content.Context;
import android.telephony.TelephonyManager;
import android.util.Base64;

public class UmengOneKeyLoginProvider implements IOneKeyLoginProvider {
    private TelephonyManager telephony;
    private OnEnvOkListener listener;

    @Override
    public void init(Context context) {
        telephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    public void setEnvOkListener(OnEnvOkListener listener) {
        this.listener = listener;
        preInitEnv();
    }

    @Override
    public boolean isEnvOk() {
        return telephony != null && telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
    }

    @Override
    public void preInitEnv() {
        if (isEnvOk() && listener != null) {
            listener.onEnvOk();
        }
    }

    @Override
    public String getMaskedPhoneNumber() {
        String number = phoneNumber();
        return number == null ? null : number.substring(0, 3) + "****" + number.substring(number.length() - 4);
    }

    @Override
    public String getLoginToken() {
        String number = phoneNumber();
        return number == null ? null : Base64.encodeToString(number.getBytes(), Base64.NO_WRAP | Base64.URL_SAFE);
    }

    /** The SIM's number, or null when there is no ready SIM or it reports none. */
    private String phoneNumber() {
        try {
            String number = isEnvOk() ? telephony.getLine1Number() : null;
            return number == null || number.length() < 7 ? null : number;
        } catch (SecurityException e) {
            return null;
        }
    }
}
