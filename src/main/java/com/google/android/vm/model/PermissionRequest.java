/*
 * The constructor keeps the given permissions array itself, not a copy. Callback takes the same
 * permissions-and-grantResults pair that Android's permission results use.
 */
package com.google.android.vm.model;

// A request for runtime permissions, posted on a VM's event bus; whoever grants them answers the callback.
public class PermissionRequest {

    public interface Callback {
        void onResult(String[] permissions, int[] grantResults);
    }

    public final String[] permissions;
    public final Callback callback;

    public PermissionRequest(String[] permissions, Callback callback) {
        this.permissions = permissions;
        this.callback = callback;
    }
}
