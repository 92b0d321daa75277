package com.google.android.sessions;

import android.content.SharedPreferences;

import java.util.Map;

public interface PreferenceProvider {
    SharedPreferences getPreferences(int id);
    Map<Integer, SharedPreferences> getAllPreferences();
}
