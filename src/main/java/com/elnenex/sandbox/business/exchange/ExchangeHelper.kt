/*
 * Static helpers. formatTime renders a timestamp given in seconds as local date-time text.
 * openCustomService opens the customer-service URI read from ApiClient's headers, and shows a
 * toast when none is set or when a QQ-scheme link cannot be opened.
 */
package com.elnenex.sandbox.business.exchange

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.elnenex.sandbox.business.R
import com.elnenex.sandbox.business.common.PageToast
import com.elnenex.sandbox.business.network.ApiClient
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class ExchangeHelper {
    companion object {
        /**
         * The input is in seconds and is multiplied by 1000 for Date's milliseconds, so 60 gives
         * 60000 ms, one minute after the epoch, formatted in the default time zone.
         */
        fun formatTime(time: Long): String {
            return SimpleDateFormat(
                "yyyy-MM-dd HH:mm:ss",
                Locale.getDefault()
            ).format(
                Date(
                    1000L * time
                )
            )
        }

        fun openCustomService(activity: Activity) {
            var uri: String? = ""
            // Any exception, including startActivity finding no handler, goes to onFailure.
            // Because runCatching is inline, the early return exits openCustomService itself.
            runCatching {
                uri = ApiClient.getHeaders()["local_custom_service_uri"]
                if (TextUtils.isEmpty(uri)) {
                    PageToast.toaster.show(
                        activity,
                        activity.getString(R.string.no_custom_service_now)
                    )
                    return
                }
                activity.startActivity(
                    Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse(uri)
                    )
                )
            }.onFailure { err ->
                err.printStackTrace()
                // QQ links fail when QQ is not installed
                if (uri?.startsWith("mqqwpa://") == true || uri?.startsWith("mqqopensdkapi://") == true) {
                    PageToast.toaster.show(
                        activity,
                        activity.getString(R.string.qq_not_installed_tips)
                    )
                }
            }
        }
    }
}
