/*
 * Defines an analytics backend: it is set up with a context, takes named events with string
 * parameters, and takes errors by code with a message or an exception.
 */
package com.elnenex.sandbox.analytics;

import android.content.Context;

import java.util.Map;

/**
 * An analytics service, loaded by AnalyticsManager by name.
 */
public interface IAnalyticsProvider {
    void init(Context context);

    void track(String event, Map<String, String> params);

    void error(String code, String message);

    void error(String code, Throwable exception);
}
