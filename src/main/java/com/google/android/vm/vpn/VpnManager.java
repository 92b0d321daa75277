/*
 * Connects a VM's native network manager to the Android tunnel service. The constructor creates a
 * native handle for the VM id, and every native call then receives that handle. start and stop
 * clear a directory under the VM's data directory before starting or stopping the native manager.
 * startVpnConnection asks the VpnTunService singleton to open a tunnel with this object as its
 * listener, and the opened and closed callbacks pass the file descriptor back to native code.
 * finalize releases the handle.
 */
package com.google.android.vm.vpn;

import android.content.Context;

import com.google.android.sessions.StringDecoder;
import com.google.android.sessions.VmHost;
import com.google.android.vm.utils.FileUtils;

import java.io.File;

public class VpnManager implements VpnTunService.TunListener {
    private final Context mContext;
    private final VmHost mVM;
    /**
     * Set to zero once released, so the handle is disposed at most once.
     */
    private long mNativePtr;

    public VpnManager(Context context, VmHost vmHost) {
        this.mContext = context;
        this.mVM = vmHost;
        this.mNativePtr = nativeSetup(vmHost.getConfig().vmId);
    }

    private native void nativeDispose(long nativePtr);

    private native void nativeOnVpnTunClosed(long nativePtr, int fd);

    private native void nativeOnVpnTunOpened(long nativePtr, int fd);

    private native long nativeSetup(int vmId);

    private native int nativeStartMgr(long nativePtr);

    private native int nativeStopMgr(long nativePtr);

    @Override
    protected void finalize() throws Throwable {
        try {
            if (this.mNativePtr != 0) {
                nativeDispose(this.mNativePtr);
                this.mNativePtr = 0;
            }
        } finally {
            super.finalize();
        }
    }

    @Override
    public void onVpnTunClosed(int fd) {
        nativeOnVpnTunClosed(this.mNativePtr, fd);
    }

    @Override
    public void onVpnTunOpened(int fd) {
        nativeOnVpnTunOpened(this.mNativePtr, fd);
    }

    public int start() {
        // The directory is removed with two helpers in turn before the native manager starts; the
        // native status code is returned.
        File file = new File(this.mVM.getConfig().dataDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        com.blankj.utilcode.util.FileUtils.delete(file);
        FileUtils.deleteRecursively(file);
        return nativeStartMgr(this.mNativePtr);
    }

    public void startVpnConnection(int fd, VpnConfig vpnConfig) {
        // Negative descriptors are ignored, so no tunnel is requested for them.
        if (fd >= 0) {
            VpnTunService.getInstance().openTun(this.mContext, this.mVM, fd, vpnConfig, this);
        }
    }

    public int stop() {
        // Clears the same directory as start before the native manager stops, returning the native
        // status code.
        FileUtils.deleteRecursively(new File(this.mVM.getConfig().dataDir, StringDecoder.decode(new byte[]{}, new byte[]{})));
        return nativeStopMgr(this.mNativePtr);
    }

    public void stopVpnConnection(int fd) {
        // Negative descriptors are ignored, matching startVpnConnection.
        if (fd >= 0) {
            VpnTunService.getInstance().closeTun(this.mContext, this.mVM, fd);
        }
    }
}
