package com.google.android.sessions;

import java.util.ArrayList;

public class NativeHelper {

    public static native int startOS(int cpu, int mem, int gic, String varPath);

    public static native void buildVMProcessReport(int pid, String json);

    public static native ArrayList<VMProcessInfo> getProcessList(int pid);

    public static native int clearZombieProcess(int pid);

    public static native int chmodRecursively(String path, int mode);

    public static native int deleteRecursively(String path);

    public static native int check32BitSupport();

    public static native void printXAttr(String path);
}
