/*
 * Runs two VpnManager instances over hosts that share one data folder, and records the order of
 * closed tun descriptors through an overridden onVpnTunClosed. It checks that start removes a
 * leftover folder under the data folder, and that tuns started with equal configs are closed one
 * at a time, each as it is stopped. It also checks that stopping the last tun lets a later tun
 * start anew, and that a tun with a different mtu closes the tun still waiting under the earlier
 * config.
 */
package com.google.android.vm.vpn;

import android.content.Context;

import com.google.android.VmLibraryExample;
import com.google.android.sessions.StringDecoder;
import com.google.android.sessions.VmHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class VpnTest {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Filled in call order by both managers, so the asserts also check the order across them.
     */
    private final List<Integer> closed = new ArrayList<>();

    private VpnManager manager(VmHost vm) {
        return new VpnManager(context, vm) {
            @Override
            public void onVpnTunClosed(int fd) {
                closed.add(fd);
                super.onVpnTunClosed(fd);
            }
        };
    }

    @Test
    public void managersClearTheirFolderAndShareOneTunSessionPerConfig() throws Exception {
        File dataDir = Files.createTempDirectory("vpn").toFile();
        // The folder name comes from StringDecoder. The sub folder makes it non-empty, so start
        // has to remove it together with its content for the assert below to pass.
        File state = new File(dataDir, StringDecoder.decode(new byte[]{}, new byte[]{}));
        assertTrue(new File(state, "sub").mkdirs());
        VpnManager first = manager(VmLibraryExample.host(1, dataDir));
        VpnManager second = manager(VmLibraryExample.host(2, dataDir));
        // start answers 0 here, as stop does at the end.
        assertEquals(0, first.start());
        assertFalse(state.exists());

        first.startVpnConnection(40, new VpnConfig());
        second.startVpnConnection(41, new VpnConfig());
        second.stopVpnConnection(41);
        // Stopping 41 closes only 41; 40, started by the other manager with an equal config, stays
        // open until its own stop.
        assertEquals(Arrays.asList(41), closed);
        first.stopVpnConnection(40);
        assertEquals(Arrays.asList(41, 40), closed);

        // the session is gone with its last tun: a new one starts afresh
        first.startVpnConnection(42, new VpnConfig());
        first.stopVpnConnection(42);
        assertEquals(Arrays.asList(41, 40, 42), closed);

        // a tun with another config replaces the waiting session: the tuns of that one are closed
        first.startVpnConnection(43, new VpnConfig());
        VpnConfig other = new VpnConfig();
        other.mtu = 1400;
        second.startVpnConnection(44, other);
        // Starting 44 with mtu 1400 closes 43 although nothing stopped it. The later stop of 43 is
        // still expected to go through, and stop must then answer 0.
        assertTrue(closed.contains(43));
        first.stopVpnConnection(43);
        assertEquals(0, first.stop());
    }
}
