package com.google.android.sessions;

// The settings of a VM that a FileUploader is handed.
public interface SettingsStore {
}
