package com.google.android.vm.vpn;

import android.content.Context;

import com.google.android.sessions.StringDecoder;
import com.google.android.sessions.VmHost;
import com.google.android.vm.utils.FileUtils;

import java.io.File;

public class VpnManager implements VpnTunService.TunListener {
    private final Context mContext;
    private final VmHost mVM;
    private long mNativePtr;

    public VpnManager(Context context, VmHost vmHost) {
        this.mContext = context;
        this.mVM = vmHost;
        this.mNativePtr = nativeSetup(vmHost.getConfig().vmId);
    }

    private native void nativeDispose(long j);

    private native void nativeOnVpnTunClosed(long j, int i);

    private native void nativeOnVpnTunOpened(long j, int i);

    private native long nativeSetup(int i);

    private native int nativeStartMgr(long j);

    private native int nativeStopMgr(long j);

    @Override
    protected void finalize() throws Throwable {
        try {
            long j = this.mNativePtr;
            if (j != 0) {
                nativeDispose(j);
                this.mNativePtr = 0;
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onVpnTunClosed(int i) {
        nativeOnVpnTunClosed(this.mNativePtr, i);
    }

    @Override
    public void onVpnTunOpened(int i) {
        nativeOnVpnTunOpened(this.mNativePtr, i);
    }

    public int start() {
        File file = new File(this.mVM.getConfig().dataDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        com.blankj.utilcode.util.FileUtils.delete(file);
        FileUtils.deleteRecursively(file);
        return nativeStartMgr(this.mNativePtr);
    }

    public void startVpnConnection(int i, VpnConfig vpnConfig) {
        if (i >= 0) {
            VpnTunService.getInstance().openTun(this.mContext, this.mVM, i, vpnConfig, this);
        }
    }

    public int stop() {
        FileUtils.deleteRecursively(new File(this.mVM.getConfig().dataDir, StringDecoder.decode(new byte[]{}, new byte[]{})));
        return nativeStopMgr(this.mNativePtr);
    }

    public void stopVpnConnection(int i) {
        if (i >= 0) {
            VpnTunService.getInstance().closeTun(this.mContext, this.mVM, i);
        }
    }
}
