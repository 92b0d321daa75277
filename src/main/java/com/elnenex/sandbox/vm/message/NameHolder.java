/*
 * Wraps a single name string in an object.
 */
package com.elnenex.sandbox.vm.message;

public class NameHolder {
    public String name;
    public NameHolder(String name) {
        this.name = name;
    }
}
