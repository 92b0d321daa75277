/*
 * Decides at launch whether to go straight to MainActivity or to show the EULA dialog first.
 * onCreate starts a coroutine on the lifecycle scope whose block is a SplashLaunchAction built
 * with this activity and that scope. launch then checks AppConfig's agreement flag.
 */
package com.elnenex.sandbox.ui

import android.content.Intent
import android.os.Bundle
import android.text.Html
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.lifecycleScope
import com.elnenex.sandbox.R
import com.elnenex.sandbox.app.AppConfig
import com.elnenex.sandbox.model.apps.EulaEvent
import com.elnenex.sandbox.widget.X8Dialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.greenrobot.eventbus.EventBus

/**
 * The launcher: on the first start the user agrees to the EULA (declining ends the app), then the
 * main screen opens.
 */
class SplashActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        @Suppress("UNCHECKED_CAST")
        lifecycleScope.launch(block = SplashLaunchAction(this, lifecycleScope) as suspend CoroutineScope.() -> Unit)
    }

    suspend fun launch(scope: LifecycleCoroutineScope, coroutineScope: CoroutineScope) {
        if (AppConfig.isEulaAgreed()) {
            startMain()
        } else {
            showEulaDialog()
        }
    }

    private fun showEulaDialog() {
        val dialog = X8Dialog(this)
        dialog.setTitle(R.string.dialog_title_eula)
        val name = getString(R.string.app_name)
        dialog.setMessage(Html.fromHtml(getString(R.string.dialog_msg_eula, name, name, "https://app.example/?p=1036", "https://app.example/?p=1038")))
        // Declining only finishes this activity and leaves the flag unset, so the dialog appears
        // again on the next launch.
        dialog.setLeftButton(R.string.eula_button_disagree, View.OnClickListener {
            dialog.dismiss()
            finish()
        })
        // The agreement is saved and EulaEvent is posted before MainActivity starts.
        dialog.setRightButton(R.string.eula_button_agree, View.OnClickListener {
            dialog.dismiss()
            AppConfig.agreeEula()
            EventBus.getDefault().post(EulaEvent())
            startMain()
        })
        // Not cancelable, so neither back nor a tap outside can dismiss it without a choice.
        dialog.setCancelable(false)
        dialog.show()
    }

    private fun startMain() {
        // finish removes the splash from the back stack, so pressing back on the main screen does
        // not return here.
        startActivity(Intent(this, MainActivity::class.java))
        finish()
    }
}
