/*
 * Deletes a path and everything under it through NativeHelper. A native return of 0 means success,
 * and any other value means failure.
 */
package com.google.android.vm.utils;

import com.google.android.sessions.NativeHelper;

import java.io.File;

public final class FileUtils {
    private FileUtils() {}

    public static boolean deleteRecursively(File file) {
        return NativeHelper.deleteRecursively(file.getAbsolutePath()) == 0;
    }
}
