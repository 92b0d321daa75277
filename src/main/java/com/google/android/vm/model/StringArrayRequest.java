package com.google.android.vm.model;

// A request for runtime permissions, posted on a VM's event bus; whoever grants them answers the callback.
public class StringArrayRequest {

    public interface Callback2 {
        void onResult(String[] permissions, int[] grantResults);
    }

    public final String[] permissions;
    public final Callback2 callback;

    public StringArrayRequest(String[] permissions, Callback2 callback) {
        this.permissions = permissions;
        this.callback = callback;
    }
}
