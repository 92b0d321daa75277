/*
 * Counts started activities from the lifecycle callbacks and calls notifyState on every change.
 * notifyState sends one of two broadcast actions and invokes the callback when the count reaches
 * zero, or when it first rises above zero. A check 1000 ms after construction covers an app that
 * starts in the background. Broadcasts go through the latest created activity while it is alive,
 * and otherwise through the constructor's context.
 */
package com.gyf.cactus.a

import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.gyf.cactus.Cactus
import com.gyf.cactus.pix.OnePixActivity
import java.lang.ref.WeakReference

/**
 * Tracks started activities and broadcasts when the app has no started activity
 * (callback gets true) or gets one again (callback gets false).
 */
class AppBackgroundCallback(
    private var context: Context? = null,
    private var callback: ((Boolean) -> Unit)? = null
) : Application.ActivityLifecycleCallbacks {
    companion object

    /**
     * Number of started activities other than OnePixActivity; zero means the app has none in the
     * foreground.
     */
    private var startedCount = 0

    /**
     * Weak, so holding the last activity here does not stop it from being garbage-collected.
     * notifyState then falls back to context.
     */
    private var lastActivity: WeakReference<Context>? = null

    /**
     * Set once the foreground broadcast is sent so later starts don't resend it; cleared when the
     * count returns to zero.
     */
    private var foregroundSent = false

    // The first notification is delivered with a delay.
    private var firstDelivery = true

    /**
     * While false, notifyState() sends nothing; changed only through setEnabled().
     */
    private var enabled = true

    /**
     * If no activity has started within 1000 ms of construction, the background state is reported.
     */
    init {
        com.gyf.cactus.ext.f().postDelayed({
            if (startedCount == 0) {
                notifyState()
            }
        }, 1000L)
    }

    /**
     * Each drop to zero sends Cactus.d again, while Cactus.e goes out once per foreground period.
     * Before any delivery completes, sending waits 1000 ms.
     */
    private fun notifyState() {
        // When both contexts are null or sending is disabled, the call returns with foregroundSent
        // unchanged, so a later start can still send.
        val ctx = lastActivity?.get() ?: context
        if (ctx == null || !enabled) return
        if (startedCount == 0) {
            foregroundSent = false
            com.gyf.cactus.ext.f()
                .apply {
                    if (firstDelivery) {
                        // firstDelivery is cleared only inside the posted block, so every call
                        // made during that first second is delayed too. For example, a start at 0
                        // ms and a stop at 200 ms deliver at 1000 ms and 1200 ms, in that order.
                        postDelayed({
                            ctx.sendBroadcast(Intent().setAction(Cactus.d))
                            callback?.invoke(true)
                            firstDelivery = false
                        }, 1000L)
                    } else {
                        ctx.sendBroadcast(Intent().setAction(Cactus.d))
                        callback?.invoke(true)
                    }
                }
        } else if (!foregroundSent) {
            foregroundSent = true
            com.gyf.cactus.ext.f()
                .apply {
                    if (firstDelivery) {
                        postDelayed({
                            ctx.sendBroadcast(Intent().setAction(Cactus.e))
                            callback?.invoke(false)
                            firstDelivery = false
                        }, 1000L)
                    } else {
                        ctx.sendBroadcast(Intent().setAction(Cactus.e))
                        callback?.invoke(false)
                    }
                }
        }
    }

    /**
     * Disabling does not cancel deliveries that are already posted. Changes made while disabled
     * are not replayed when sending is enabled again.
     */
    fun setEnabled(enabled: Boolean) {
        this.enabled = enabled
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // OnePixActivity is excluded, so it neither counts as visible nor becomes the broadcast
        // context.
        if (activity !is OnePixActivity) {
            lastActivity = WeakReference(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity !is OnePixActivity) {
            // When one activity opens another, the new one starts before the old one stops. The
            // count goes 1, 2, 1, so the background action is never sent.
            startedCount++
            notifyState()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity !is OnePixActivity) {
            startedCount--
            notifyState()
        }
    }

    override fun onActivityResumed(activity: Activity) {
    }

    override fun onActivityPaused(activity: Activity) {
    }

    override fun onActivityDestroyed(activity: Activity) {
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
    }
}
