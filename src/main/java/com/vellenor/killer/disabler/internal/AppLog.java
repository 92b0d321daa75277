/*
 * Process-wide log. Each line gets an HH:mm:ss timestamp and is stored in logLines, then every
 * registered LogListener is told about it on the main thread. clearLogs empties the store and
 * notifies listeners the same way.
 */
package com.vellenor.killer.disabler.internal;

import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.CopyOnWriteArrayList;

public abstract class AppLog {
    public static final CopyOnWriteArrayList<LogListener> listeners = new CopyOnWriteArrayList<>();
    public static final CopyOnWriteArrayList<String> logLines = new CopyOnWriteArrayList<>();
    public static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public static void log(String message) {
        // Builds a new formatter on every call, since SimpleDateFormat is not thread-safe and log
        // may run on any thread.
        String timestamp = new SimpleDateFormat("HH:mm:ss", Locale.getDefault()).format(new Date());
        final String line = "[" + timestamp + "] " + message;
        // The line is stored before the listeners are notified, so code reading logLines can
        // already see it.
        logLines.add(line);
        mainHandler.post(() -> {
            for (LogListener listener : listeners) {
                try {
                    // A listener that throws is skipped, so the other listeners still get the
                    // line.
                    listener.onLogAdded(line);
                } catch (Exception ignored) {
                }
            }
        });
    }

    public static void clearLogs() {
        logLines.clear();
        mainHandler.post(() -> {
            for (LogListener listener : listeners) {
                try {
                    listener.onLogsCleared();
                } catch (Exception ignored) {
                }
            }
        });
    }
}
