/*
 * Checks that KLog's error-with-exception path makes the message ASCII-only and appends the
 * exception, reading the line back through ShadowLog via the shadow that forwards to
 * android.util.Log.
 */
package com.google.android.sessions;

import android.util.Log;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class KLogTest {

    @Test
    public void linesGoOutAsciiOnlyWithoutPercentSigns() {
        KLog.errorWithException("Boot", "100% für", new IllegalStateException("x"));
        ShadowLog.LogItem item = ShadowLog.getLogs().get(ShadowLog.getLogs().size() - 1);
        assertEquals(Log.ERROR, item.type);
        // Only the end of the tag is checked, so a prefix KLog adds doesn't matter.
        assertTrue(item.tag.endsWith("Boot"));
        // Both '%' and 'ü' become '*', so "100% für" turns into "100* f*r", followed on the next
        // line by the exception's text.
        assertTrue(item.msg.startsWith("100* f*r\njava.lang.IllegalStateException: x"));
    }
}
