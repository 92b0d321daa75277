package com.google.android.sessions;

public class VMProcessInfo {
    public int pid;
    public int ppid;
    public String name;
    public String cwd;
    public String exe;
    public String state;
}
