/*
 * Byte buffer stream whose close does nothing, so its contents can still be read after a wrapping
 * stream closes it.
 */
package com.vellenor.killer.disabler.internal;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public final class NoCloseByteArrayOutputStream extends ByteArrayOutputStream {
    public NoCloseByteArrayOutputStream(int size) {
        super(size);
    }

    @Override
    public final void write(byte[] b) throws IOException {
        // A null array throws NullPointerException here.
        write(b, 0, b.length);
    }

    @Override
    public final void close() {
    }
}
