/*
 * Models with equal package names have equal values and hash codes. Glide's ObjectKey relies on
 * this to cache and reuse a loaded icon.
 */
package com.elnenex.sandbox.glide.module;

/**
 * A Glide model for the icon of an installed package, by its name.
 */
public class ApkIconModel {
    public final String pkg;

    public ApkIconModel(String pkg) {
        this.pkg = pkg;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof ApkIconModel && String.valueOf(pkg).equals(((ApkIconModel) o).pkg);
    }

    @Override
    public int hashCode() {
        return String.valueOf(pkg).hashCode();
    }
}
