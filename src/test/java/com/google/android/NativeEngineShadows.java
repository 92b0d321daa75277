/*
 * Gathers the Robolectric shadows the engine's Java layer runs against in these tests; each nested
 * class takes over the natives or OS calls of one class. They share no state: the only extra data
 * is what AdoptedFdShadow attaches to a single descriptor through Shadow.extract. Engine code sees
 * the results it expects from natives (0 on success, -1 on failure from the helpers,
 * ErrnoException from the Os calls), so its usual result checks still apply.
 */
package com.google.android;

import android.system.ErrnoException;
import android.system.OsConstants;
import android.os.ParcelFileDescriptor;
import android.util.Log;

import com.google.android.sessions.KLog;
import com.google.android.sessions.NativeHelper;
import com.google.android.vm.vpn.VpnManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBlockGuardOs;
import org.robolectric.shadows.ShadowParcelFileDescriptor;

import java.io.File;
import java.io.FileDescriptor;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Comparator;
import java.util.stream.Stream;

// Stand-ins for the VM engine's native library, which is not rebuilt: registered for the tests of this package
// (robolectric.properties beside them). Logging goes to android.util.Log; the file helpers do their work for real;
// the VPN natives answer 0 (Robolectric's default for a shadowed class's natives). Robolectric's libcore leaves
// Os.chmod/chown/symlink/remove undone: the last shadow does them with java.nio.
public final class NativeEngineShadows {

    @Implements(VpnManager.class)
    public static class VpnManagerShadow {
    }

    // Robolectric's descriptors know only files it opened: an adopted one (a guest's made-up tun) keeps its number
    // here, and closing it has nothing to close.
    @Implements(ParcelFileDescriptor.class)
    public static class AdoptedFdShadow extends ShadowParcelFileDescriptor {
        /**
         * -1 marks a descriptor Robolectric opened itself; any other value is the number adoptFd
         * was given. adoptFd(-1) therefore cannot be told apart from a descriptor that was never
         * adopted.
         */
        private int adopted = -1;

        @Implementation
        protected static ParcelFileDescriptor adoptFd(int fd) {
            // An empty FileDescriptor backs the object, and the adopted number lives only in this
            // shadow, where getFd and close look it up.
            ParcelFileDescriptor descriptor = new ParcelFileDescriptor(new FileDescriptor());
            ((AdoptedFdShadow) Shadow.extract(descriptor)).adopted = fd;
            return descriptor;
        }

        @Implementation
        @Override
        protected int getFd() {
            // For example adoptFd(42).getFd() gives 42, while descriptors Robolectric opened keep
            // their own answer.
            return adopted != -1 ? adopted : super.getFd();
        }

        @Implementation
        @Override
        protected void close() throws IOException {
            // An adopted descriptor skips super.close, so closing it never touches the number it
            // was given.
            if (adopted == -1) {
                super.close();
            }
        }
    }

    @Implements(className = "libcore.io.BlockGuardOs", isInAndroidSdk = false)
    public static class FilesOsShadow extends ShadowBlockGuardOs {
        @Implementation
        @Override
        protected void close(FileDescriptor fd) throws ErrnoException {
            super.close(fd);
        }

        /**
         * Goes through java.nio's "unix" attribute view, so the filesystem must support it; any
         * IOException turns into EPERM.
         */
        @Implementation
        protected void chmod(String path, int mode) throws ErrnoException {
            set(path, "unix:mode", mode);
        }

        /**
         * Either id may be -1, which set skips, so chown(path, -1, 100) changes only the group, as
         * chown(2) does.
         */
        @Implementation
        protected void chown(String path, int uid, int gid) throws ErrnoException {
            set(path, "unix:uid", uid);
            set(path, "unix:gid", gid);
        }

        @Implementation
        protected void symlink(String oldPath, String newPath) throws ErrnoException {
            try {
                // The argument order flips: createSymbolicLink takes the link first and its target
                // second, so symlink("run.sh", "bin/run") makes bin/run point to run.sh.
                Files.createSymbolicLink(Paths.get(newPath), Paths.get(oldPath));
            } catch (IOException e) {
                throw new ErrnoException("symlink", OsConstants.EIO);
            }
        }

        @Implementation
        protected void remove(String path) throws ErrnoException {
            try {
                // Files.delete removes a file or an empty directory; any IOException is reported
                // as ENOENT, whatever its cause.
                Files.delete(Paths.get(path));
            } catch (IOException e) {
                throw new ErrnoException("remove", OsConstants.ENOENT);
            }
        }

        private static void set(String path, String attribute, int value) throws ErrnoException {
            // -1 means "leave unchanged", so nothing is written for that attribute.
            if (value == -1) {
                return;
            }
            try {
                Files.setAttribute(Paths.get(path), attribute, value);
            } catch (IOException e) {
                throw new ErrnoException(attribute, OsConstants.EPERM);
            }
        }
    }

    @Implements(KLog.class)
    public static class KLogShadow {
        @Implementation
        protected static void nativeKLog(int priority, String tag, String message) {
            // The priority is passed on unchanged, so callers must give one of Log's levels, such
            // as Log.ERROR.
            Log.println(priority, tag, message);
        }
    }

    @Implements(NativeHelper.class)
    public static class NativeHelperShadow {
        @Implementation
        protected static int chmodRecursively(String path, int mode) {
            // Files.walk includes the start path itself, so a single file or the top directory
            // gets the mode too; a failure partway leaves the entries already visited changed and
            // returns -1.
            try (Stream<Path> paths = Files.walk(new File(path).toPath())) {
                for (Path p : (Iterable<Path>) paths::iterator) {
                    Files.setAttribute(p, "unix:mode", mode);
                }
                return 0;
            } catch (IOException | RuntimeException e) {
                return -1;
            }
        }

        @Implementation
        protected static int deleteRecursively(String path) {
            // A path that does not exist counts as already deleted and returns 0.
            if (!new File(path).exists()) {
                return 0;
            }
            try (Stream<Path> paths = Files.walk(new File(path).toPath())) {
                // Reverse order puts children before their parent ("a/b/c" sorts after "a/b"), so
                // each directory is empty by the time it is deleted; walk does not follow links,
                // so a link is removed rather than its target.
                for (Path p : (Iterable<Path>) paths.sorted(Comparator.reverseOrder())::iterator) {
                    Files.delete(p);
                }
                return 0;
            } catch (IOException | RuntimeException e) {
                return -1;
            }
        }
    }
}
