package com.google.android.sessions;

import android.content.Context;

public interface ComponentDescriptor {

    String getName();

    int getVersionCode();

    boolean prepare(Context context, VmHost vm);

    String getSummary();

    boolean isEnabled();
}
