/*
 * Converter that passes each key and value to VMEngine.setVMSetting and hands the value back
 * unchanged; use the single INSTANCE.
 */
package com.elnenex.sandbox.vm;

import com.elnenex.sandbox.util.TransformingSharedPreferences;

public final class SettingValueSink implements TransformingSharedPreferences.ValueConverter {

    public static final SettingValueSink INSTANCE = new SettingValueSink();

    private SettingValueSink() {}

    @Override
    public final Object convert(String key, Object value) {
        VMEngine.setVMSetting(key, value);
        return value;
    }
}
