/*
 * Shows a short message view inside an activity's content area or inside a given parent, then
 * hides it after a delay. show looks up android.R.id.content and hands off to showInParent.
 * showInParent reuses a direct child whose id is R.id.layout_page_toast, or inflates and adds a
 * new view. It then sets the text and schedules a hide Runnable kept in the view's tag. While that
 * tag is set, another call pushes the same hide back instead of queuing a second one.
 */
package com.elnenex.sandbox.business.common

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.elnenex.sandbox.business.R

/**
 * 页面上显示的Toast
 */
class PageToast {
    companion object {
        /** The companion itself, reached from Java as PageToast.toaster. */
        @JvmField
        val toaster = this

        private fun createView(group: ViewGroup) : View {
            // Inflating with attachToRoot false keeps the parent's layout params but leaves adding
            // to the caller, so showInParent adds the view exactly once.
            val view = LayoutInflater.from(group.context).inflate(R.layout.layout_page_toast, group, false)
            return view
        }

        /**
         * 在Activity的内容区域中展示
         * @param sequence 显示的内容
         * @param duration 显示时长
         */
        fun show(
            activity: Activity, sequence: CharSequence? = null, duration: Long = 2000
        ) {
            // The !! throws if the activity has no content view yet, for example before
            // setContentView.
            val group= activity.findViewById<ViewGroup>(android.R.id.content)!!
            showInParent(group, sequence, duration)
        }

        /**
         * 在指定的父布局中展示
         * @param sequence 显示的内容
         * @param duration 显示时长
         */
        fun showInParent(parent: ViewGroup, sequence: CharSequence?, duration: Long) {
            var found: View? = null
            val childCount = parent.childCount
            // Only direct children are scanned, and the first match wins, so a toast nested deeper
            // is not found.
            for (i in 0 until childCount) {
                if (parent.getChildAt(i).id == R.id.layout_page_toast) {
                    found = parent.getChildAt(i)
                    break
                }
            }
            val view: View = found ?: createView(parent).also {
                parent.addView(it)
            }
            val tvContent = view.findViewById<TextView>(R.id.tv_content)
            tvContent?.text = sequence
            // A Runnable in the tag means a hide is still pending; a null tag means the view is
            // idle or new.
            val runnable = view.tag as? Runnable
            if (runnable != null) {
                //持续显示给予更多时间
                view?.removeCallbacks(runnable)
                view?.postDelayed(runnable, duration)
            } else {
                val hide = Runnable {
                    //恢复为初始状态
                    view.visibility = View.GONE
                    view.tag = null
                }
                // The tag doubles as the pending-hide marker: a show at 0 ms and another at 1500
                // ms with 2000 ms each hide the view at 3500 ms.
                view.tag = hide
                view.postDelayed(hide, duration)
            }
            view.visibility = View.VISIBLE
        }
    }

}
