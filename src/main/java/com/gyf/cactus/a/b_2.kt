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
class b_2(
    private var b: Context? = null,
    private var c: ((Boolean) -> Unit)? = null
) : Application.ActivityLifecycleCallbacks {
    companion object

    /**
     * Number of started activities other than OnePixActivity; zero means the app has none in the
     * foreground.
     */
    private var e = 0

    private var d: WeakReference<Context>? = null

    /**
     * Set once the foreground broadcast is sent so later starts don't resend it; cleared when the
     * count returns to zero.
     */
    private var f = false

    // The first notification is delivered with a delay.
    private var g = true

    /**
     * While false, f() sends nothing; changed only through g().
     */
    private var h = true

    /**
     * If no activity has started within 1000 ms of construction, the background state is reported.
     */
    init {
        com.gyf.cactus.ext.f().postDelayed({
            if (e == 0) {
                f()
            }
        }, 1000L)
    }

    /**
     * Each drop to zero sends Cactus.d again, while Cactus.e goes out once per foreground period.
     * Before any delivery completes, sending waits 1000 ms.
     */
    private fun f() {
        val ctx = d?.get() ?: b
        if (ctx == null || !h) return
        if (e == 0) {
            f = false
            com.gyf.cactus.ext.f()
                .apply {
                    if (g) {
                        postDelayed({
                            ctx.sendBroadcast(Intent().setAction(Cactus.d))
                            c?.invoke(true)
                            g = false
                        }, 1000L)
                    } else {
                        ctx.sendBroadcast(Intent().setAction(Cactus.d))
                        c?.invoke(true)
                    }
                }
        } else if (!f) {
            f = true
            com.gyf.cactus.ext.f()
                .apply {
                    if (g) {
                        postDelayed({
                            ctx.sendBroadcast(Intent().setAction(Cactus.e))
                            c?.invoke(false)
                            g = false
                        }, 1000L)
                    } else {
                        ctx.sendBroadcast(Intent().setAction(Cactus.e))
                        c?.invoke(false)
                    }
                }
        }
    }

    fun g(h: Boolean) {
        this.h = h
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // OnePixActivity is excluded, so it neither counts as visible nor becomes the broadcast
        // context.
        if (activity !is OnePixActivity) {
            d = WeakReference(activity)
        }
    }

    override fun onActivityStarted(activity: Activity) {
        if (activity !is OnePixActivity) {
            e++
            f()
        }
    }

    override fun onActivityStopped(activity: Activity) {
        if (activity !is OnePixActivity) {
            e--
            f()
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
