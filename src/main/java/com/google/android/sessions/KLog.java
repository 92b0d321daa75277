package com.google.android.sessions;

import android.util.Log;

public final class KLog {
    private KLog() {}

    public static void debug(String caller, String content) {
        String prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        log(Log.DEBUG, prefix + caller, content);
    }

    public static void error(String caller, String content) {
        String prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        log(Log.ERROR, prefix + caller, content);
    }

    public static void errorWithException(String caller, String content, Throwable throwable) {
        String prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        log(Log.ERROR, prefix + caller, content + '\n' + Log.getStackTraceString(throwable));
    }

    public static void info(String caller, String content) {
        String prefix = StringDecoder.decode(new byte[]{}, new byte[]{});
        log(Log.INFO, prefix + caller, content);
    }

    private static void log(int priority, String tag, String message) {
        nativeKLog(priority, tag, sanitize(message));
    }

    // Replaces non-ASCII characters and '%' with '*'
    private static String sanitize(String value) {
        StringBuilder builder = new StringBuilder();
        for (int index = 0; index < value.length(); index++) {
            char current = value.charAt(index);
            if (current > 127 || current == '%') {
                builder.append('*');
            } else {
                builder.append(current);
            }
        }
        return builder.toString();
    }

    private static native void nativeKLog(int priority, String tag, String message);

    private static native void nativeFlushKLog();
}
