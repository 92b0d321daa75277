// Stand-in for XUpdate (com.github.xuexiangjys:XUpdate, served on JitPack only, not here): the app-wide
// settings that the app's updater sets, and the start of an update check.
package com.xuexiang.xupdate;

import android.content.Context;

import com.xuexiang.xupdate.listener.OnUpdateFailureListener;
import com.xuexiang.xupdate.proxy.IUpdateHttpService;

public class XUpdate {
    private static final XUpdate sInstance = new XUpdate();
    OnUpdateFailureListener mOnUpdateFailureListener;
    IUpdateHttpService mIUpdateHttpService;

    public static XUpdate get() {
        return sInstance;
    }

    public XUpdate setOnUpdateFailureListener(OnUpdateFailureListener listener) {
        mOnUpdateFailureListener = listener;
        return this;
    }

    public XUpdate setIUpdateHttpService(IUpdateHttpService service) {
        mIUpdateHttpService = service;
        return this;
    }

    public static UpdateManager.Builder newBuild(Context context) {
        return new UpdateManager.Builder(context);
    }
}
