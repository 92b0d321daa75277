/*
 * Wraps an Android Configuration so it can be passed as one object.
 */
package com.elnenex.sandbox.vm.message;

import android.content.res.Configuration;

public class ConfigHolder {
    public Configuration configuration;
    public ConfigHolder(Configuration configuration) {
        this.configuration = configuration;
    }
}
