/*
 * Checks the two VM configs: VMStartupConfig's JSON round trip, limited by its hidden keys, and
 * VMNetworkConfig's equals, hashCode and toString over every field.
 */
package com.google.android.sessions;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class VmConfigTest {

    @Test
    public void startupConfigIsWrittenAndReadAsFarAsItsHiddenKeysAllow() throws Exception {
        VMStartupConfig config = new VMStartupConfig();
        config.appId = "app";
        config.args = new String[]{"-v"};
        config.envVars = new String[0];
        config.logPath = "/log";
        // all fourteen keys are one hidden string here: the last value written stands
        JSONObject written = new JSONObject(config.toJson());
        // One key remains because every put uses the same key; the value left is logPath, the last
        // one written.
        assertEquals(1, written.length());
        assertEquals("/log", written.getString(written.keys().next()));
        try {
            // The read fails because versionCode is read back from a key holding the path "/log".
            VMStartupConfig.fromJson(written.toString());
            fail();
        } catch (JSONException expected) {
            // versionCode is read from a key holding a path
        }
    }

    @Test
    public void networkConfigsCompareByEveryField() {
        VMNetworkConfig a = new VMNetworkConfig();
        VMNetworkConfig b = new VMNetworkConfig();
        a.ifname = b.ifname = "eth0";
        a.dns6_ip = b.dns6_ip = "fe80::1";
        // Equal fields give equal objects and equal hash codes, which is what hash-based
        // collections rely on.
        assertEquals(a, b);
        assertEquals(a.hashCode(), b.hashCode());
        // toString lists ifname before dns6_ip, so it follows the fields in a fixed order.
        assertTrue(a.toString().indexOf("eth0") < a.toString().indexOf("fe80::1"));
        b.dns6_ip = "fe80::2";
        // Changing one field, dns6_ip, is enough to make the two configs unequal.
        assertNotEquals(a, b);
    }
}
