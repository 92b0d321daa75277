/*
 * Translates install-failure names into numeric status codes, and numeric status codes into
 * localized message text. codeForName matches the incoming name in two stages: a switch on its
 * hash yields an intermediate index, and a second switch turns that index into the status code.
 * messageForCode picks a string resource for such a code and resolves it through the supplied
 * Context. The two methods share no state, so they can be called in any order, and feeding a
 * name's code to messageForCode gives that name's message. Unknown names and unknown codes both
 * end at the generic unknown-failure message.
 */
package com.google.android.vm.install2;

import android.content.Context;

import com.google.android.sessions.R;
import com.google.android.sessions.StringDecoder;

/**
 * Holds only static methods and no fields, so calls from any thread see no shared mutable data
 * inside this class.
 */
public class InstallStatus {
    // Names that match none of the known entries yield -500.
    public static int codeForName(Context context, String error) {
        // i holds an index from 0 to 40, or -1 when no known name matched; it separates the string
        // match from the status code that the second switch returns.
        int i;
        // Switching on hashCode narrows the name to one candidate per bucket before any full
        // comparison; a null error throws NullPointerException here, before any matching is tried.
        switch (error.hashCode()) {
            case 44198232:
                // An equal hash does not prove equal text, so the name is compared in full against
                // the decoded expected name; StringDecoder.decode runs again on every call that
                // reaches this bucket, because no decoded value is cached.
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 9;
                    break;
                }
                // A different string that happens to share this hash lands here and is treated as
                // unknown, rather than taking this bucket's index.
                i = -1;
                break;
            case 181099345:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 8;
                    break;
                }
                i = -1;
                break;
            case 229922536:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 29;
                    break;
                }
                i = -1;
                break;
            case 411961786:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 11;
                    break;
                }
                i = -1;
                break;
            case 460499314:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 30;
                    break;
                }
                i = -1;
                break;
            case 1374524097:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 1;
                    break;
                }
                i = -1;
                break;
            case 1424263409:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 40;
                    break;
                }
                i = -1;
                break;
            case 1692838768:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 32;
                    break;
                }
                i = -1;
                break;
            case 1861504982:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 2;
                    break;
                }
                i = -1;
                break;
            case 1861524262:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 3;
                    break;
                }
                i = -1;
                break;
            case 1904953021:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 23;
                    break;
                }
                i = -1;
                break;
            case 2058451731:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 28;
                    break;
                }
                i = -1;
                break;
            case 2085370641:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 12;
                    break;
                }
                i = -1;
                break;
            // Negative labels are ordinary results of String.hashCode, whose int arithmetic wraps
            // on overflow; they are matched exactly like the positive ones.
            case -2080981428:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 10;
                    break;
                }
                i = -1;
                break;
            case -2068035827:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 39;
                    break;
                }
                i = -1;
                break;
            case -2049829433:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 24;
                    break;
                }
                i = -1;
                break;
            case -2001119340:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 5;
                    break;
                }
                i = -1;
                break;
            case -1955979139:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 0;
                    break;
                }
                i = -1;
                break;
            case -1930317407:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 33;
                    break;
                }
                i = -1;
                break;
            case -1883641819:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 16;
                    break;
                }
                i = -1;
                break;
            case -1820621876:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 18;
                    break;
                }
                i = -1;
                break;
            case -1747076191:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 38;
                    break;
                }
                i = -1;
                break;
            case -1602139107:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 4;
                    break;
                }
                i = -1;
                break;
            case -1343452129:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 17;
                    break;
                }
                i = -1;
                break;
            case -1311479049:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 20;
                    break;
                }
                i = -1;
                break;
            case -1139307937:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 19;
                    break;
                }
                i = -1;
                break;
            case -1103089669:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 15;
                    break;
                }
                i = -1;
                break;
            case -1068264482:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 26;
                    break;
                }
                i = -1;
                break;
            case -965757669:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 21;
                    break;
                }
                i = -1;
                break;
            case -814014319:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 37;
                    break;
                }
                i = -1;
                break;
            case -772421020:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 36;
                    break;
                }
                i = -1;
                break;
            case -738420412:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 22;
                    break;
                }
                i = -1;
                break;
            case -677455259:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 6;
                    break;
                }
                i = -1;
                break;
            case -676574053:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 27;
                    break;
                }
                i = -1;
                break;
            case -573830064:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 25;
                    break;
                }
                i = -1;
                break;
            case -339158882:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 13;
                    break;
                }
                i = -1;
                break;
            case -291713553:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 35;
                    break;
                }
                i = -1;
                break;
            case -34211894:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 14;
                    break;
                }
                i = -1;
                break;
            case 1155037105:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 7;
                    break;
                }
                i = -1;
                break;
            case 1310926957:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 31;
                    break;
                }
                i = -1;
                break;
            case 1850235741:
                if (error.equals(StringDecoder.decode(new byte[]{}, new byte[]{}))) {
                    i = 34;
                    break;
                }
                i = -1;
                break;
            // Any hash outside the listed buckets is unknown from the start and skips the equals
            // check entirely.
            default:
                i = -1;
                break;
        }
        // Indexes map in three runs. Index 0 gives the success code 1; indexes 1 through 25 give
        // -1 through -25 (index n yields -n); indexes 26 through 39 give -100 through -113 (index
        // n yields -(n+74)). For example, a name hashing to 1861504982 that passes equals gets
        // index 2 and returns -2, which messageForCode turns into the invalid-APK message.
        switch (i) {
            // Index 0 is the only path that returns a positive value, and it is the value
            // messageForCode treats as success.
            case 0:
                return 1;
            case 1:
                return -1;
            case 2:
                return -2;
            case 3:
                return -3;
            case 4:
                return -4;
            case 5:
                return -5;
            case 6:
                return -6;
            case 7:
                return -7;
            case 8:
                return -8;
            case 9:
                return -9;
            case 10:
                return -10;
            case 11:
                return -11;
            case 12:
                return -12;
            case 13:
                return -13;
            case 14:
                return -14;
            case 15:
                return -15;
            case 16:
                return -16;
            case 17:
                return -17;
            case 18:
                return -18;
            case 19:
                return -19;
            case 20:
                return -20;
            case 21:
                return -21;
            case 22:
                return -22;
            case 23:
                return -23;
            case 24:
                return -24;
            case 25:
                return -25;
            // The second run starts here: 26 + 74 = 100, so the result is -100, the first of the
            // parse-failure codes that messageForCode recognizes.
            case 26:
                return -100;
            case 27:
                return -101;
            case 28:
                return -102;
            case 29:
                return -103;
            case 30:
                return -104;
            case 31:
                return -105;
            case 32:
                return -106;
            case 33:
                return -107;
            case 34:
                return -108;
            case 35:
                return -109;
            case 36:
                return -110;
            case 37:
                return -111;
            case 38:
                return -112;
            // 39 + 74 = 113, so this returns -113, the last code of the +74 run.
            case 39:
                return -113;
            // Index 40 does not follow the +74 offset of the run above and returns -115, which
            // messageForCode maps to the aborted message.
            case 40:
                return -115;
            // i is -1 for every unmatched name, whether from a missed bucket or a failed equals,
            // and no case takes -1, so such names arrive here.
            default:
                return -500;
        }
    }

    /**
     * Chooses a string resource id for errorCode and resolves it with Context.getString, so the
     * text follows the app's current locale and resources. Only the code 1 selects the success
     * message; every other listed code selects a failure message.
     */
    public static String messageForCode(Context context, int errorCode) {
        // resId is set by exactly one case or by the default before use, so getString always
        // receives an assigned id.
        int resId;
        // The explicit labels match exactly the values codeForName can return other than -500: 1,
        // -1 through -25, -100 through -113, and -115.
        switch (errorCode) {
            // -115 is the one code above -500 that codeForName returns outside the two contiguous
            // runs, so it is listed on its own.
            case -115:
                resId = R.string.install_failed_aborted_msg;
                break;
            // -114 has no case here and falls to the unknown message; it is also never produced by
            // codeForName.
            case -113:
                resId = R.string.install_failed_no_matching_abis_msg;
                break;
            case -112:
                resId = R.string.install_failed_duplicate_permission_msg;
                break;
            case -111:
                resId = R.string.install_failed_user_restricted_msg;
                break;
            case -110:
                resId = R.string.install_failed_internal_error_msg;
                break;
            case -109:
                resId = R.string.install_parse_failed_manifest_empty_msg;
                break;
            case -108:
                resId = R.string.install_parse_failed_manifest_malformed_msg;
                break;
            case -107:
                resId = R.string.install_parse_failed_bad_shared_user_id_msg;
                break;
            case -106:
                resId = R.string.install_parse_failed_bad_package_name_msg;
                break;
            case -105:
                resId = R.string.install_parse_failed_certificate_encoding_msg;
                break;
            case -104:
                resId = R.string.install_parse_failed_inconsistent_certificates_msg;
                break;
            case -103:
                resId = R.string.install_parse_failed_no_certificates_msg;
                break;
            case -102:
                resId = R.string.install_parse_failed_unexpected_exception_msg;
                break;
            case -101:
                resId = R.string.install_parse_failed_bad_manifest_msg;
                break;
            // -100 is the lower end of the parse-failure run; anything from -99 to -26 has no case
            // and falls to the default.
            case -100:
                resId = R.string.install_parse_failed_not_apk_msg;
                break;
            // -25 through -1 form the contiguous install-failure run, matching indexes 25 through
            // 1 of codeForName one for one.
            case -25:
                resId = R.string.install_failed_version_downgrade_msg;
                break;
            case -24:
                resId = R.string.install_failed_uid_changed_msg;
                break;
            case -23:
                resId = R.string.install_failed_package_changed_msg;
                break;
            case -22:
                resId = R.string.install_failed_verification_failure_msg;
                break;
            case -21:
                resId = R.string.install_failed_verification_timeout_msg;
                break;
            case -20:
                resId = R.string.install_failed_media_unavailable_msg;
                break;
            case -19:
                resId = R.string.install_failed_invalid_install_location_msg;
                break;
            case -18:
                resId = R.string.install_failed_container_error_msg;
                break;
            case -17:
                resId = R.string.install_failed_missing_feature_msg;
                break;
            case -16:
                resId = R.string.install_failed_cpu_abi_incompatible_msg;
                break;
            case -15:
                resId = R.string.install_failed_test_only_msg;
                break;
            case -14:
                resId = R.string.install_failed_newer_sdk_msg;
                break;
            case -13:
                resId = R.string.install_failed_conflicting_provider_msg;
                break;
            case -12:
                resId = R.string.install_failed_older_sdk_msg;
                break;
            case -11:
                resId = R.string.install_failed_dexopt_msg;
                break;
            case -10:
                resId = R.string.install_failed_replace_couldnt_delete_msg;
                break;
            case -9:
                resId = R.string.install_failed_missing_shared_library_msg;
                break;
            case -8:
                resId = R.string.install_failed_shared_user_incompatible_msg;
                break;
            case -7:
                resId = R.string.install_failed_update_incompatible_msg;
                break;
            case -6:
                resId = R.string.install_failed_no_shared_user_msg;
                break;
            case -5:
                resId = R.string.install_failed_duplicate_package_msg;
                break;
            case -4:
                resId = R.string.install_failed_insufficient_storage_msg;
                break;
            case -3:
                resId = R.string.install_failed_invalid_uri_msg;
                break;
            case -2:
                resId = R.string.install_failed_invalid_apk_msg;
                break;
            // -1 pairs with index 1 in codeForName; note it is distinct from the -1 that
            // codeForName uses internally for an unmatched name, which never leaves that method.
            case -1:
                resId = R.string.install_failed_already_exists_msg;
                break;
            // 1 is the only non-negative code with its own message; 0 and every other positive
            // code fall to the default.
            case 1:
                resId = R.string.install_succeeded_msg;
                break;
            // Reached by -500 from codeForName and by any code outside the listed sets, such as
            // -114, 0, or 2, so callers always get some message rather than an exception.
            default:
                resId = R.string.install_failed_unknown_msg;
                break;
        }
        // The Context is needed only here, to look the id up in the app's resources; a null
        // context would throw NullPointerException at this call.
        return context.getString(resId);
    }
}
