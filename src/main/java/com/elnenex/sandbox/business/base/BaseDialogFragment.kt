/*
 * Base dialog fragment that, on start, can clear the window background and resize the window, with
 * subclasses choosing through three overridable flags. The three show methods do nothing when the
 * fragment is already added or its state is saved, and dismiss ignores IllegalStateException.
 */
package com.elnenex.sandbox.business.base

import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentTransaction
import com.elnenex.sandbox.business.common.DisplayUtils

open class BaseDialogFragment : DialogFragment() {
    /**
     * 对话框的背景是否透明
     */
    open fun isTransparentBackground() = true

    /**
     * 是否改变dialog的宽，改变以后宽等同于屏幕宽*5/6
     */
    open fun isOverrideDialogWidth() = true

    /**
     * 是否改变dialog的高，改变以后高为WRAP_CONTENT
     */
    open fun isOverrideDialogHeight() = false

    /**
     * For example, a 1080-pixel-wide screen gives 1080 * 5 / 6 = 900, with integer division
     * rounding down.
     */
    private fun getDialogWidth(screenWidth: Int) = screenWidth * 5 / 6

    private fun getDialogHeight(screenHeight: Int) = WindowManager.LayoutParams.WRAP_CONTENT

    override fun dismiss() {
        try {
            super.dismiss()
        } catch (e: IllegalStateException) {}
    }

    override fun onStart() {
        super.onStart()
        // Returns early when the dialog or its window is not available, so none of the changes
        // below run.
        val window = (dialog ?: return).window ?: return
        if (isTransparentBackground()){
            window.setBackgroundDrawableResource(android.R.color.transparent)
        }
        val lp = window.attributes

        if (isOverrideDialogWidth()) {
            val screenWidth = DisplayUtils.getScreenWidth(requireContext())
            lp.width = getDialogWidth(screenWidth)
        }
        if (isOverrideDialogHeight()) {
            val screenHeight = DisplayUtils.getScreenHeight(requireContext())
            lp.height = getDialogHeight(screenHeight)
        }
        // Assigning the attributes back applies the changed width and height to the window.
        window.attributes = lp
    }

    override fun show(manager: FragmentManager, tag: String?) {
        if (!isAdded && !manager.isStateSaved) {
            super.show(manager, tag)
        }
    }

    override fun showNow(manager: FragmentManager, tag: String?) {
        if (!isAdded && !manager.isStateSaved) {
            super.showNow(manager, tag)
        }
    }

    override fun show(transaction: FragmentTransaction, tag: String?): Int {
        if (!isAdded && !isStateSaved) {
            return super.show(transaction, tag)
        }
        // Returns -1 when skipped, instead of the back stack identifier the base call returns.
        return -1
    }
}
