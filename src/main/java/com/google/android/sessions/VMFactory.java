package com.google.android.sessions;

import android.content.Context;

import com.google.android.vm.unpack.ResourceExtractor;

public final class VMFactory {

    public static FileUploader create(Context context) {
        return new ResourceExtractor(context);
    }
}
