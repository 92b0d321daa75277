/*
 * Sorts the running device into one of five brand groups, either from Build.MANUFACTURER and
 * Build.BRAND or from a stored key string. GENERIC is the fallback on both paths.
 */
package com.vellenor.killer.disabler.domain.model;

import android.os.Build;

public enum BrandType {
    XIAOMI("Xiaomi", "Xiaomi / Redmi / POCO (HyperOS / MIUI)"),
    OPPO("OPPO", "OPPO / OnePlus / realme (ColorOS)"),
    VIVO("vivo", "vivo / iQOO (OriginOS / FuntouchOS)"),
    SAMSUNG("Samsung", "Samsung (One UI)"),
    GENERIC("Generic", "Standard Android / Other");

    public final String key;
    public final String displayName;

    BrandType(String key, String displayName) {
        this.key = key;
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getKey() {
        return key;
    }

    /**
     * Both fields are lower-cased and matched by substring, and null fields count as empty. The
     * tests run in order and the first hit wins, so a device matching both the XIAOMI and the OPPO
     * rules gets XIAOMI.
     */
    public static BrandType detectCurrentDevice() {
        String manufacturer = Build.MANUFACTURER != null ? Build.MANUFACTURER.toLowerCase() : "";
        String brand = Build.BRAND != null ? Build.BRAND.toLowerCase() : "";

        if (manufacturer.contains("xiaomi") || brand.contains("redmi") || brand.contains("poco")) {
            return XIAOMI;
        }
        if (manufacturer.contains("oppo") || brand.contains("oneplus") || brand.contains("realme")) {
            return OPPO;
        }
        if (manufacturer.contains("vivo") || brand.contains("iqoo")) {
            return VIVO;
        }
        // SAMSUNG is matched on the manufacturer only, never on the brand.
        if (manufacturer.contains("samsung")) {
            return SAMSUNG;
        }
        return GENERIC;
    }

    /**
     * Case-insensitive match against the four vendor keys, so "SAMSUNG" gives SAMSUNG. Null,
     * "Generic" or any other text gives GENERIC.
     */
    public static BrandType fromKey(String key) {
        if ("xiaomi".equalsIgnoreCase(key)) return XIAOMI;
        if ("oppo".equalsIgnoreCase(key)) return OPPO;
        if ("vivo".equalsIgnoreCase(key)) return VIVO;
        if ("samsung".equalsIgnoreCase(key)) return SAMSUNG;
        return GENERIC;
    }
}
