/*
 * Replaces VMAudioServer's two static natives under Robolectric: each call appends its label to
 * the shared NativeVM.calls list and reports 0, so tests can check which audio steps a boot or
 * shutdown took.
 */
package com.elnenex.sandbox.vm;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/** Stand-in for the VM engine's audio server behind VMAudioServer's native methods; calls are recorded. */
@Implements(VMAudioServer.class)
public class ShadowVMAudioServer {
    @Implementation
    protected static int startAudioServer() {
        NativeVM.calls.add("audio server");
        return 0;
    }

    @Implementation
    protected static int stopAudioRecordService() {
        NativeVM.calls.add("audio record stop");
        return 0;
    }
}
