/*
 * Forwards a two-argument Kotlin function call to SplashActivity.launch, passing the activity and
 * lifecycle scope captured at construction plus the coroutine scope and continuation given to
 * invoke.
 */
package com.elnenex.sandbox.ui;

import androidx.lifecycle.LifecycleCoroutineScope;

import kotlin.coroutines.Continuation;
import kotlin.jvm.functions.Function2;

import kotlinx.coroutines.CoroutineScope;

public final class SplashLaunchAction implements Function2 {
    public final SplashActivity activity;
    public final LifecycleCoroutineScope scope;

    public SplashLaunchAction(SplashActivity activity, LifecycleCoroutineScope scope) {
        this.activity = activity;
        this.scope = scope;
    }

    @Override
    public final Object invoke(Object coroutineScope, Object continuation) {
        // Both arguments are cast without checks, so a wrong type fails with ClassCastException;
        // invoke always returns null whatever launch does.
        activity.launch(scope, (CoroutineScope) coroutineScope, (Continuation) continuation);
        return null;
    }
}
