// Stand-in for the Umeng remote-config SDK's listener interface (not served).
package com.umeng.cconfig.listener;

public interface OnConfigStatusChangedListener {
    void onFetchComplete();

    void onActiveComplete();
}
