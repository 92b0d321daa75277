/*
 * Checks InstallStatus's code-to-message lookup for known and unknown codes, the unknown-name
 * code, and that every id in R.string resolves to a resource of the same name.
 */
package com.google.android.vm.install2;

import android.content.Context;
import android.content.res.Resources;

import com.google.android.sessions.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class InstallStatusTest {

    @Test
    public void codesGiveTheirMessagesThroughTheLiteralIds() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertEquals("Installation was aborted", InstallStatus.messageForCode(context, -115));
        assertEquals("Installed", InstallStatus.messageForCode(context, 1));
        // Code 42 has no message of its own, so it gets the generic unknown-failure string.
        assertEquals(context.getString(com.elnenex.sandbox.R.string.install_failed_unknown_msg),
                InstallStatus.messageForCode(context, 42));
        // the names that codeForName knows are hidden: any other name is unknown
        assertEquals(-500, InstallStatus.codeForName(context, "aborted"));

        Resources resources = context.getResources();
        // Every string id is looked up by its literal value, so any id that drifts from its
        // resource entry fails here under that field's name.
        for (Field field : R.string.class.getFields()) {
            assertEquals(field.getName(), resources.getResourceEntryName(field.getInt(null)));
        }
    }
}
