/*
 * Maps a numeric package-install result to a localized, user-readable message from the app's
 * string resources, with a generic unknown-failure text for anything not listed.
 */
package com.elnenex.sandbox.vm;

import android.content.Context;

import com.elnenex.sandbox.R;

public class InstallStatusMessages {
    // Codes are the package manager's INSTALL_* result values.
    public static String getInstallStatusMessage(Context context, int status) {
        // Each case only looks up a string resource, so the context must be non-null and the text
        // follows the device locale; no code, however unexpected, makes this throw.
        switch (status) {
            // 1 is the only success code handled; every other listed value is negative.
            case 1:
                return context.getString(R.string.install_succeeded_msg);
            // -115 is listed apart from the other numbers, right after success; the order of cases
            // has no effect on which one matches.
            case -115:
                return context.getString(R.string.install_failed_aborted_msg);

            // Codes -1 through -25 form one contiguous range of install-stage failures, each with
            // its own message resource.
            case -1:
                return context.getString(R.string.install_failed_already_exists_msg);
            case -2:
                return context.getString(R.string.install_failed_invalid_apk_msg);
            case -3:
                return context.getString(R.string.install_failed_invalid_uri_msg);
            case -4:
                return context.getString(R.string.install_failed_insufficient_storage_msg);
            case -5:
                return context.getString(R.string.install_failed_duplicate_package_msg);
            case -6:
                return context.getString(R.string.install_failed_no_shared_user_msg);
            case -7:
                return context.getString(R.string.install_failed_update_incompatible_msg);
            case -8:
                return context.getString(R.string.install_failed_shared_user_incompatible_msg);
            case -9:
                return context.getString(R.string.install_failed_missing_shared_library_msg);
            case -10:
                return context.getString(R.string.install_failed_replace_couldnt_delete_msg);
            case -11:
                return context.getString(R.string.install_failed_dexopt_msg);
            case -12:
                return context.getString(R.string.install_failed_older_sdk_msg);
            case -13:
                return context.getString(R.string.install_failed_conflicting_provider_msg);
            case -14:
                return context.getString(R.string.install_failed_newer_sdk_msg);
            case -15:
                return context.getString(R.string.install_failed_test_only_msg);
            case -16:
                return context.getString(R.string.install_failed_cpu_abi_incompatible_msg);
            case -17:
                return context.getString(R.string.install_failed_missing_feature_msg);
            case -18:
                return context.getString(R.string.install_failed_container_error_msg);
            case -19:
                return context.getString(R.string.install_failed_invalid_install_location_msg);
            case -20:
                return context.getString(R.string.install_failed_media_unavailable_msg);
            case -21:
                return context.getString(R.string.install_failed_verification_timeout_msg);
            case -22:
                return context.getString(R.string.install_failed_verification_failure_msg);
            case -23:
                return context.getString(R.string.install_failed_package_changed_msg);
            case -24:
                return context.getString(R.string.install_failed_uid_changed_msg);
            // -25 is the last install-stage code handled; for example -26 falls through to the
            // unknown message at the default.
            case -25:
                return context.getString(R.string.install_failed_version_downgrade_msg);
            // -100 through -109 cover package parse failures, each mapped to its own resource.
            case -100:
                return context.getString(R.string.install_parse_failed_not_apk_msg);
            case -101:
                return context.getString(R.string.install_parse_failed_bad_manifest_msg);
            case -102:
                return context.getString(R.string.install_parse_failed_unexpected_exception_msg);
            // -102 gets its own message, separate from the malformed (-108) and empty (-109)
            // manifest cases.
            case -103:
                return context.getString(R.string.install_parse_failed_no_certificates_msg);
            case -104:
                return context.getString(R.string.install_parse_failed_inconsistent_certificates_msg);
            case -105:
                return context.getString(R.string.install_parse_failed_certificate_encoding_msg);
            case -106:
                return context.getString(R.string.install_parse_failed_bad_package_name_msg);
            case -107:
                return context.getString(R.string.install_parse_failed_bad_shared_user_id_msg);
            case -108:
                return context.getString(R.string.install_parse_failed_manifest_malformed_msg);
            case -109:
                return context.getString(R.string.install_parse_failed_manifest_empty_msg);
            // -110 through -113 continue after the parse range; -114 and -116 are absent, so both
            // reach the default.
            case -110:
                return context.getString(R.string.install_failed_internal_error_msg);
            case -111:
                return context.getString(R.string.install_failed_user_restricted_msg);
            case -112:
                return context.getString(R.string.install_failed_duplicate_permission_msg);
            case -113:
                return context.getString(R.string.install_failed_no_matching_abis_msg);
            // Any code not listed, positive values other than 1 included, yields the generic
            // unknown-failure message rather than an error.
            default:
                return context.getString(R.string.install_failed_unknown_msg);
        }
    }
}
