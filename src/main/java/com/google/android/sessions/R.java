package com.google.android.sessions;

public final class R {
    private R() {}

    public static final class attr {
        public static final int keyCode = 2130969211;
        public static final int keyRepeat = 2130969213;

        private attr() {}
    }

    public static final class color {
        public static final int system_bar_background_opaque = 2131100374;
        public static final int system_bar_background_semi_transparent = 2131100375;
        public static final int system_bar_background_transparent = 2131100376;

        private color() {}
    }

    public static final class drawable {
        public static final int ic_sysbar_back = 2131231133;
        public static final int ic_sysbar_back_ime = 2131231134;
        public static final int ic_sysbar_back_land = 2131231135;
        public static final int ic_sysbar_home = 2131231136;
        public static final int ic_sysbar_home_land = 2131231137;
        public static final int ic_sysbar_menu = 2131231138;
        public static final int ic_sysbar_menu_land = 2131231139;
        public static final int ic_sysbar_recent = 2131231140;
        public static final int ic_sysbar_recent_land = 2131231141;
        public static final int key_button_ripple = 2131231183;
        public static final int key_button_ripple_shape = 2131231184;
        public static final int system_bar_background = 2131231569;
        public static final int system_bar_background_overlay = 2131231570;

        private drawable() {}
    }

    public static final class dimen {
        public static final int navigation_bar_height = 2131165985;
        public static final int navigation_extra_key_width = 2131165986;
        public static final int navigation_key_width = 2131165987;
        public static final int navigation_side_padding = 2131165988;

        private dimen() {}
    }

    public static final class string {
        public static final int install_failed_aborted_msg = 2131821122;
        public static final int install_failed_already_exists_msg = 2131821123;
        public static final int install_failed_conflicting_provider_msg = 2131821124;
        public static final int install_failed_container_error_msg = 2131821125;
        public static final int install_failed_cpu_abi_incompatible_msg = 2131821126;
        public static final int install_failed_dexopt_msg = 2131821127;
        public static final int install_failed_duplicate_package_msg = 2131821128;
        public static final int install_failed_duplicate_permission_msg = 2131821129;
        public static final int install_failed_insufficient_storage_msg = 2131821130;
        public static final int install_failed_internal_error_msg = 2131821131;
        public static final int install_failed_invalid_apk_msg = 2131821132;
        public static final int install_failed_invalid_install_location_msg = 2131821133;
        public static final int install_failed_invalid_uri_msg = 2131821134;
        public static final int install_failed_media_unavailable_msg = 2131821135;
        public static final int install_failed_missing_feature_msg = 2131821136;
        public static final int install_failed_missing_shared_library_msg = 2131821137;
        public static final int install_failed_newer_sdk_msg = 2131821138;
        public static final int install_failed_no_matching_abis_msg = 2131821139;
        public static final int install_failed_no_shared_user_msg = 2131821140;
        public static final int install_failed_older_sdk_msg = 2131821141;
        public static final int install_failed_package_changed_msg = 2131821142;
        public static final int install_failed_replace_couldnt_delete_msg = 2131821143;
        public static final int install_failed_shared_user_incompatible_msg = 2131821144;
        public static final int install_failed_test_only_msg = 2131821145;
        public static final int install_failed_uid_changed_msg = 2131821146;
        public static final int install_failed_unknown_msg = 2131821147;
        public static final int install_failed_update_incompatible_msg = 2131821148;
        public static final int install_failed_user_restricted_msg = 2131821149;
        public static final int install_failed_verification_failure_msg = 2131821150;
        public static final int install_failed_verification_timeout_msg = 2131821151;
        public static final int install_failed_version_downgrade_msg = 2131821152;
        public static final int install_parse_failed_bad_manifest_msg = 2131821153;
        public static final int install_parse_failed_bad_package_name_msg = 2131821154;
        public static final int install_parse_failed_bad_shared_user_id_msg = 2131821155;
        public static final int install_parse_failed_certificate_encoding_msg = 2131821156;
        public static final int install_parse_failed_inconsistent_certificates_msg = 2131821157;
        public static final int install_parse_failed_manifest_empty_msg = 2131821158;
        public static final int install_parse_failed_manifest_malformed_msg = 2131821159;
        public static final int install_parse_failed_no_certificates_msg = 2131821160;
        public static final int install_parse_failed_not_apk_msg = 2131821161;
        public static final int install_parse_failed_unexpected_exception_msg = 2131821162;
        public static final int install_succeeded_msg = 2131821163;

        private string() {}
    }

    public static final class styleable {
        public static final int KeyButtonView_keyCode = 0;
        public static final int KeyButtonView_keyRepeat = 1;
        public static final int[] KeyButtonView = {
            2130969211, 2130969213
        };

        private styleable() {}
    }
}
