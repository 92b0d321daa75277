/*
 * Robolectric test that the app's packaged resources resolve at run time. It applies the app
 * theme, inflates a layout from the AppCompat library, reads one string through two R classes and
 * checks the package name.
 */
package com.elnenex.sandbox;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

@RunWith(RobolectricTestRunner.class)
public class BuildResourcesTest {

    @Test
    public void resourcesOfTheBuildResolve() {
        Context context = RuntimeEnvironment.getApplication();
        context.setTheme(R.style.AppTheme);
        View view = LayoutInflater.from(context).inflate(androidx.appcompat.R.layout.abc_screen_simple, null);
        // Finding this id shows that the library's layout and ids were merged into the build.
        assertNotNull(view.findViewById(androidx.appcompat.R.id.action_bar_activity_content));
        // com.google.android.sessions.R holds its ids as literals: public.xml gives the strings those ids.
        assertEquals(0x7f110242, com.google.android.sessions.R.string.install_failed_aborted_msg);
        // Both references must reach the same text, which holds only when both R classes name the
        // same resource id.
        assertEquals(context.getString(R.string.install_failed_aborted_msg),
                context.getString(com.google.android.sessions.R.string.install_failed_aborted_msg));
        // Confirms the application id that the tests run under.
        assertEquals("com.prirerix", context.getPackageName());
    }
}
