/*
 * Null-safe check that a path names an existing regular file; a directory or a null path gives
 * false.
 */
package com.elnenex.sandbox.util;

import java.io.File;

/**
 * File checks of the app's own.
 */
public class FileUtils {
    public static boolean isFileExists(String path) {
        return path != null && new File(path).isFile();
    }
}
