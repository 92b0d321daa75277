// Stand-in for the Cactus keep-alive library (com.gyf.cactus), which no registry here serves:
// only the names that com.gyf.cactus.a calls.
package com.gyf.cactus;

public class Cactus {
    /** Broadcast actions: the app has gone to the background (d) or come to the foreground (e). */
    public static final String d = "com.gyf.cactus.background";
    public static final String e = "com.gyf.cactus.foreground";
}
