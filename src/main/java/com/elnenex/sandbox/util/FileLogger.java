/*
 * Writes each message twice: once to logcat at the matching priority, then as one appended line in
 * the app's private files directory. Both debug and error go through write, which builds the line
 * as "<time> <level>/<tag>: <msg>", for example "... D/VMEngine: [startInit] ret = 0".
 */
package com.elnenex.sandbox.util;

import android.util.Log;

import com.elnenex.sandbox.app.X8Application;

import java.io.File;
import java.io.FileWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Logs to logcat and appends the line to files/logs/app.log, so that a report can carry it.
 */
public class FileLogger {
    public static void debug(String tag, String msg) {
        Log.d(tag, msg);
        write("D", tag, msg);
    }

    public static void error(String tag, String msg) {
        Log.e(tag, msg);
        write("E", tag, msg);
    }

    /**
     * Synchronized so lines from different threads never interleave inside the file; the directory
     * is created again on each call, the file is opened in append mode, and any failure is
     * swallowed so logging never throws into the caller.
     */
    private static synchronized void write(String level, String tag, String msg) {
        try {
            File dir = new File(X8Application.getAppContext().getFilesDir(), "logs");
            dir.mkdirs();
            try (FileWriter writer = new FileWriter(new File(dir, "app.log"), true)) {
                String time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
                writer.write(time + " " + level + "/" + tag + ": " + msg + "\n");
            }
        } catch (Throwable ignored) {
        }
    }
}
