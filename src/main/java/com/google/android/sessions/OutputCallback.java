package com.google.android.sessions;

import java.util.List;

public interface OutputCallback {
    void onMessage(String message);
    void onLines(String streamName, List<String> lines);
}
