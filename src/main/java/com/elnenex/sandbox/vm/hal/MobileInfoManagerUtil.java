/*
 * Each guest radio query becomes one TelephonyManager call on the host, and the result is turned
 * into a string. The Ref_ methods and getSignal each pass a lambda to query, which fetches the
 * service from the app on every call, so nothing is cached between queries. Any failure inside a
 * lambda is logged and gives the same empty answer as a null value; a missing permission and an
 * absent cell location are both such failures. Ref_MyCallPhone is the one action rather than a
 * query, and it reports "1" or "0".
 */
package com.elnenex.sandbox.vm.hal;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.telephony.CellSignalStrengthLte;
import android.telephony.SignalStrength;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.Log;

import com.blankj.utilcode.util.Utils;

/**
 * Answers the guest's radio with the host's telephony data. A value the host withholds (no
 * permission, no SIM) is answered with an empty string.
 */
public class MobileInfoManagerUtil {
    private static final String TAG = "MobileInfoManagerUtil";

    /**
     * Holder class: the JVM creates the instance once, on the first getInstance call, without any
     * locking.
     */
    private static class SingletonClassInstance {
        private static final MobileInfoManagerUtil manage = new MobileInfoManagerUtil();
    }

    public static MobileInfoManagerUtil getInstance() {
        return SingletonClassInstance.manage;
    }

    /**
     * Declared to throw Throwable, so a lambda can call telephony methods that throw checked or
     * runtime exceptions and leave all handling to query.
     */
    private interface Query {
        Object get(TelephonyManager tm) throws Throwable;
    }

    private static String query(Query query) {
        try {
            Object value = query.get((TelephonyManager) Utils.getApp().getSystemService(Context.TELEPHONY_SERVICE));
            // A boxed number becomes its decimal text, so an int result of 5 answers "5". A list,
            // as from getAllCellInfo, becomes its toString form.
            return value == null ? "" : String.valueOf(value);
        } catch (Throwable e) {
            Log.d(TAG, "query: ex = " + e.getMessage());
            return "";
        }
    }

    public String Ref_GetCellInfo(int id, int num) {
        return query(tm -> tm.getAllCellInfo());
    }

    public String Ref_GetCid(int id, int num) {
        // A cell location that is not a GsmCellLocation fails the cast, and a null one fails the
        // call. In either case the guest gets an empty string.
        return query(tm -> ((GsmCellLocation) tm.getCellLocation()).getCid());
    }

    public String Ref_GetLac(int id, int num) {
        return query(tm -> ((GsmCellLocation) tm.getCellLocation()).getLac());
    }

    public String Ref_GetIccid(int id, int num) {
        return query(tm -> tm.getSimSerialNumber());
    }

    public String Ref_GetNetworkOperatorName(int id, int num) {
        return query(tm -> tm.getNetworkOperatorName());
    }

    public String Ref_GetNetworkOperatorNumber(int id, int num) {
        return query(tm -> tm.getNetworkOperator());
    }

    public String Ref_GetNetworkType(int id, int num) {
        return query(tm -> tm.getNetworkType());
    }

    public String Ref_GetPhoneNumber(int id, int num) {
        return query(tm -> tm.getLine1Number());
    }

    public String Ref_Getimei(int id, int num) {
        return query(tm -> tm.getDeviceId());
    }

    public String Ref_Getimsi(int id, int num) {
        return query(tm -> tm.getSubscriberId());
    }

    /**
     * The twelve signal values in the radio's order: GSM strength and bit error rate, CDMA dBm and
     * Ec/Io, EVDO dBm, Ec/Io and SNR, LTE strength, RSRP, RSRQ, RSSNR and CQI.
     */
    public String getSignal(int index) {
        return query(tm -> {
            SignalStrength s = tm.getSignalStrength();
            // lte ends as the last LTE entry the list yields. Below Android Q it stays null, so
            // indexes 8 to 12 answer empty there.
            CellSignalStrengthLte lte = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                for (CellSignalStrengthLte c : s.getCellSignalStrengths(CellSignalStrengthLte.class)) {
                    lte = c;
                }
            }
            // Indexes count from 1. An index of 0, or any index above 12, returns null and so
            // gives an empty string.
            switch (index) {
                case 1: return s.getGsmSignalStrength();
                case 2: return s.getGsmBitErrorRate();
                case 3: return s.getCdmaDbm();
                case 4: return s.getCdmaEcio();
                case 5: return s.getEvdoDbm();
                case 6: return s.getEvdoEcio();
                case 7: return s.getEvdoSnr();
                case 8: return lte == null ? null : lte.getRssi();
                case 9: return lte == null ? null : lte.getRsrp();
                case 10: return lte == null ? null : lte.getRsrq();
                case 11: return lte == null ? null : lte.getRssnr();
                case 12: return lte == null ? null : lte.getCqi();
                default: return null;
            }
        });
    }

    /** Opens the host's dialer with the number the guest calls. */
    public String Ref_MyCallPhone(String number) {
        try {
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
            // An activity started from the application context rather than from an Activity needs
            // a new task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            Utils.getApp().startActivity(intent);
            return "1";
        } catch (Throwable e) {
            Log.d(TAG, "Ref_MyCallPhone: ex = " + e.getMessage());
            return "0";
        }
    }
}
