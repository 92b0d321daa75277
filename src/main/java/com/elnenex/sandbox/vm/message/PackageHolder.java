/*
 * Wraps a single package string in its value field.
 */
package com.elnenex.sandbox.vm.message;

public class PackageHolder {
    public String value;
    public PackageHolder(String value) {
        this.value = value;
    }
}
