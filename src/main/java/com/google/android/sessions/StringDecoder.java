package com.google.android.sessions;

import strings.codec.runtime.core.impl.StringCodec;

public final class StringDecoder {
    private static final StringCodec decoder = new StringCodec();

    public static String decode(byte[] key, byte[] encryptedData) {
        return decoder.decode(key, encryptedData);
    }
}
