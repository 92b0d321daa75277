/*
 * Keeps one lazily created instance that tracks VM tun file descriptors in sessions keyed by
 * VpnConfig. openTun adds a VM's fd to the pending or current session with a matching config, or
 * starts a new pending session and registers an event-bus listener. closeTun removes the fd, and
 * when neither session holds a tun it unregisters the listener, interrupts the loop thread and
 * closes both sessions. openTun and closeTun run under lock. Each session's tun map is changed
 * only while synchronized on that session.
 */
package com.google.android.vm.vpn;

import android.content.Context;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.blankj.utilcode.util.CloseUtils;
import com.google.android.sessions.StringDecoder;
import com.google.android.sessions.VmHost;
import com.google.android.vm.model.ListenerConfig;

import java.util.LinkedHashMap;
import java.util.concurrent.atomic.AtomicReference;

public class VpnTunService {
    private static final String TAG;
    private static VpnTunService instance;
    /**
     * Attach and detach on this session also update the native loop; stopAll clears it.
     */
    private final AtomicReference<TunSession> currentSession;
    /**
     * Non-null means a listener is registered on the event bus.
     */
    private ListenerConfig listenerConfig;
    private final Object lock;
    private final AtomicReference<Thread> loopThread;
    /**
     * Newest session for a config that matched neither existing session; a newer one closes it
     * before taking its place.
     */
    private final AtomicReference<TunSession> pendingSession;

    /**
     * Callbacks get the raw fd number; when a tun is dropped, its ParcelFileDescriptor is closed
     * right after onVpnTunClosed.
     */
    public interface TunListener {
        void onVpnTunClosed(int fd);

        void onVpnTunOpened(int fd);
    }

    static {
        TAG = "";
    }

    private static class TunSession {
        final VpnConfig config;
        /**
         * closeSession sets this first; once true, attachTun rejects and closes new fds and
         * detachTun returns false.
         */
        volatile boolean closed;
        /**
         * Zero means no native loop, and every native call on the session is skipped.
         */
        long nativeHandle;
        ParcelFileDescriptor tunFd;
        /**
         * One tun per VM id; insertion order is the order in which closeSession notifies
         * listeners.
         */
        LinkedHashMap<Integer, TunHandle> tuns = new LinkedHashMap<>();

        public TunSession(VpnConfig vpnConfig) {
            config = vpnConfig;
        }
    }

    private static class TunHandle {
        ParcelFileDescriptor fd;
        TunListener listener;

        public TunHandle(ParcelFileDescriptor parcelFileDescriptor, TunListener tunListener) {
            fd = parcelFileDescriptor;
            listener = tunListener;
        }
    }

    public VpnTunService() {
        lock = new Object();
        loopThread = new AtomicReference<>();
        currentSession = new AtomicReference<>();
        pendingSession = new AtomicReference<>();
    }

    /**
     * Adopts fd so its ParcelFileDescriptor owns it, even when the session is closed and the fd is
     * rejected with a false return. Any tun already stored for the VM id is replaced: it is
     * removed from the native loop, reported closed and closed.
     */
    private boolean attachTun(TunSession tunSession, VmHost vmHost, int fd, TunListener tunListener,
            boolean updateNative) {
        synchronized (tunSession) {
            ParcelFileDescriptor adoptFd = ParcelFileDescriptor.adoptFd(fd);
            if (tunSession.closed) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                CloseUtils.closeIOQuietly(adoptFd);
                tunListener.onVpnTunClosed(fd);
                return false;
            }
            int vmId = vmHost.getConfig().id;
            TunHandle tunHandle = tunSession.tuns.remove(vmId);
            if (tunHandle != null) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (updateNative && tunSession.nativeHandle != 0) {
                    nativeDelVMTun(tunSession.nativeHandle, vmId, tunHandle.fd.getFd());
                }
                tunHandle.listener.onVpnTunClosed(tunHandle.fd.getFd());
                CloseUtils.closeIOQuietly(tunHandle.fd);
            }
            Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (updateNative && tunSession.nativeHandle != 0) {
                nativeAddVMTun(tunSession.nativeHandle, vmId, fd);
            }
            tunSession.tuns.put(vmId, new TunHandle(adoptFd, tunListener));
            // Without a session tun fd, the listener gets no open callback from this method.
            if (tunSession.tunFd != null) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                tunListener.onVpnTunOpened(fd);
            }
            return true;
        }
    }

    /**
     * Marking closed before releasing anything makes later attach or detach calls on this session
     * no-ops. Each listener hears onVpnTunClosed before its fd is closed.
     */
    private void closeSession(TunSession tunSession) {
        synchronized (tunSession) {
            tunSession.closed = true;
            if (tunSession.tunFd != null) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                CloseUtils.closeIOQuietly(tunSession.tunFd);
            }
            tunSession.tunFd = null;
            for (TunHandle tunHandle : tunSession.tuns.values()) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                tunHandle.listener.onVpnTunClosed(tunHandle.fd.getFd());
                CloseUtils.closeIOQuietly(tunHandle.fd);
            }
            tunSession.tuns.clear();
            if (tunSession.nativeHandle != 0) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                nativeStopTunLoop(tunSession.nativeHandle);
            }
        }
    }

    /**
     * Lookup is by VM id, not fd: if the stored fd differs from fd, the stored one is still
     * removed, reported and closed. Returns true even when the VM had no tun.
     */
    private boolean detachTun(TunSession tunSession, VmHost vmHost, int fd, boolean updateNative) {
        synchronized (tunSession) {
            if (tunSession.closed) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                return false;
            }
            int vmId = vmHost.getConfig().id;
            TunHandle tunHandle = tunSession.tuns.remove(vmId);
            if (tunHandle != null) {
                if (fd != tunHandle.fd.getFd()) {
                    Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                }
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                if (updateNative && tunSession.nativeHandle != 0) {
                    nativeDelVMTun(tunSession.nativeHandle, vmId, tunHandle.fd.getFd());
                }
                tunHandle.listener.onVpnTunClosed(tunHandle.fd.getFd());
                CloseUtils.closeIOQuietly(tunHandle.fd);
            } else {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            }
            return true;
        }
    }

    /**
     * getAndSet hands each session to only one getAndSet caller, so a session taken here is not
     * also taken by closePending.
     */
    private void stopAll() {
        replaceLoopThread(null);
        TunSession current = currentSession.getAndSet(null);
        if (current != null) {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            closeSession(current);
        }
        TunSession pending = pendingSession.getAndSet(null);
        if (pending != null) {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            closeSession(pending);
        }
    }

    public static synchronized VpnTunService getInstance() {
        synchronized (VpnTunService.class) {
            if (instance == null) {
                instance = new VpnTunService();
            }
            return instance;
        }
    }

    /**
     * getAndSet gives the pending session to only one caller, so concurrent calls close it at most
     * once.
     */
    private void closePending() {
        TunSession pending = pendingSession.getAndSet(null);
        if (pending != null) {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            closeSession(pending);
        }
    }

    /**
     * When a listener is already registered, no new one is made and the Runnable runs at once on
     * this thread, closing whatever session is pending at that moment.
     */
    private void registerCallback(Context context, VmHost vmHost) {
        final Runnable callback = () -> {
            closePending();
        };
        synchronized (lock) {
            if (listenerConfig != null) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                callback.run();
                return;
            }
            Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            listenerConfig = new ListenerConfig(new ServiceCallback(this, callback), currentSession.get() != null);
            vmHost.getEventBus().register(listenerConfig);
        }
    }

    /**
     * Stops everything even when no listener was registered.
     */
    private void unregisterCallback(Context context, VmHost vmHost) {
        synchronized (lock) {
            Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
            if (listenerConfig != null) {
                vmHost.getEventBus().unregister(listenerConfig);
                listenerConfig = null;
            }
            stopAll();
        }
    }

    /**
     * Passing null just interrupts and forgets the current thread.
     */
    private void replaceLoopThread(Thread thread) {
        Thread previous = loopThread.getAndSet(thread);
        if (previous != null) {
            previous.interrupt();
        }
    }

    /**
     * Example: with pending config A and current config B, an fd for A joins the pending session,
     * one for B joins the current session and the native loop, and one for C starts a new pending
     * session, closing the A session and reporting its tuns closed.
     */
    public void openTun(Context context, VmHost vmHost, int fd, VpnConfig vpnConfig,
            TunListener tunListener) {
        synchronized (lock) {
            TunSession current = currentSession.get();
            TunSession pending = pendingSession.get();
            boolean needsNewSession;
            // Tuns of a pending session are tracked only on the Java side; the current one also updates the native loop.
            if (pending != null && vpnConfig.equals(pending.config)) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                attachTun(pending, vmHost, fd, tunListener, false);
                needsNewSession = false;
            } else if (current == null || !vpnConfig.equals(current.config)) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                needsNewSession = true;
            } else {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                attachTun(current, vmHost, fd, tunListener, true);
                needsNewSession = false;
            }
            if (needsNewSession) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                TunSession tunSession = new TunSession(vpnConfig);
                attachTun(tunSession, vmHost, fd, tunListener, false);
                closePending();
                pendingSession.set(tunSession);
                registerCallback(context, vmHost);
            }
        }
    }

    /**
     * Example: pending holds VM 3 and current holds VM 5; closing VM 5 detaches from current, and
     * since VM 3 is still pending nothing is stopped. With no sessions at all, it still
     * unregisters and stops all.
     */
    public void closeTun(Context context, VmHost vmHost, int fd) {
        synchronized (lock) {
            TunSession pending = pendingSession.get();
            TunSession current = currentSession.get();
            boolean empty;
            // The tun is detached from the session that holds it; the sessions end when neither holds one.
            if (pending != null && (current == null || pending.tuns.containsKey(vmHost.getConfig().id))) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                detachTun(pending, vmHost, fd, false);
                empty = pending.tuns.isEmpty() && (current == null || current.tuns.isEmpty());
            } else if (current != null) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                detachTun(current, vmHost, fd, true);
                empty = current.tuns.isEmpty() && (pending == null || pending.tuns.isEmpty());
            } else {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                empty = true;
            }
            if (empty) {
                Log.d(TAG, StringDecoder.decode(new byte[]{}, new byte[]{}));
                unregisterCallback(context, vmHost);
            }
        }
    }

    /**
     * attachTun and detachTun ignore the int these return.
     */
    private native int nativeAddVMTun(long handle, int vmId, int fd);

    private native void nativeDeinitTunLoop(long handle);

    private native int nativeDelVMTun(long handle, int vmId, int fd);

    private native long nativeInitTunLoop(int tunFd, int[] vmIds, int[] vmFds);

    private native int nativeStartTunLoop(long handle);

    private native int nativeStopTunLoop(long handle);
}
