/*
 * Single-method callback that hands one value of type T to whoever receives it.
 */
package com.vellenor.killer.disabler.callback;

public interface ValueCallback<T> {
    void accept(T val);
}
