/*
 * Common AppCompat base for the business screens: a hook decides the status bar styling once in
 * onCreate, and a name reports where opened pages came from.
 */
package com.elnenex.sandbox.business.base;

import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.elnenex.sandbox.business.common.ImmersiveHelper;

/**
 * Base of the business screens: a screen that asks for it draws under a transparent status bar.
 */
public class BaseActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Checked after super.onCreate so the window exists. A subclass opts in by returning true
        // from isSetTransparent.
        if (isSetTransparent()) {
            ImmersiveHelper.applyImmersive(this);
        }
    }

    public boolean isSetTransparent() {
        return false;
    }

    /**
     * The name reported as the source of the pages opened from this screen.
     */
    public String pageSource() {
        // Uses the runtime class's simple name, so each subclass reports its own name without
        // overriding.
        return getClass().getSimpleName();
    }
}
