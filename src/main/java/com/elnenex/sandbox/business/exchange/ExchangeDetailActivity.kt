/*
 * Starts from a GameBenefit parcelled into the intent: without one, the empty layout shows;
 * otherwise the name and price fill the page and the button orders one unit. The order call runs
 * on an IO thread and answers on the main thread. Success hides the spinner, posts the event,
 * opens ExchangeResultActivity with the returned order and finishes this screen if the launcher
 * asked for that. Failure re-enables the button and toasts the server message.
 */
package com.elnenex.sandbox.business.exchange

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.databinding.DataBindingUtil
import com.elnenex.sandbox.business.R
import com.elnenex.sandbox.business.base.BaseActivity
import com.elnenex.sandbox.business.common.PageToast
import com.elnenex.sandbox.business.databinding.ActivityExchangeDetailBinding
import com.elnenex.sandbox.business.event.ExchangeAwardSuccessEvent
import com.elnenex.sandbox.business.exchange.model.ExchangeOrder
import com.elnenex.sandbox.business.exchange.model.GameBenefit
import com.elnenex.sandbox.business.model.WrapperResponseModel
import com.elnenex.sandbox.business.network.ApiClient
import com.elnenex.sandbox.business.network.BaseObserver
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import org.greenrobot.eventbus.EventBus

/**
 * One benefit and its exchange button. A game benefit is a code, so the order goes out with empty
 * consignee fields; success opens the result and posts ExchangeAwardSuccessEvent.
 */
class ExchangeDetailActivity : BaseActivity() {

    companion object {
        /**
         * GameBenefit is Parcelable, so the whole benefit travels in the intent and the screen
         * needs no reload.
         */
        fun startActivity(context: Context, benefit: GameBenefit, pageSource: String?, dismissAfterExchangeSuccess: Boolean) {
            context.startActivity(Intent(context, ExchangeDetailActivity::class.java)
                .putExtra("benefit", benefit)
                .putExtra("pageSource", pageSource)
                .putExtra("dismissAfterExchangeSuccess", dismissAfterExchangeSuccess))
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val binding = DataBindingUtil.setContentView<ActivityExchangeDetailBinding>(this, R.layout.activity_exchange_detail)
        val benefit = intent.getParcelableExtra<GameBenefit>("benefit")
        binding.ivBack.setOnClickListener { finish() }
        // The loading and error overlays start hidden; only the order request shows the spinner.
        binding.pbLoading.visibility = View.GONE
        binding.layoutError.root.visibility = View.GONE
        if (benefit == null) {
            binding.layoutEmpty.visibility = View.VISIBLE
            binding.layoutContent.visibility = View.GONE
            return
        }
        binding.tvTitle.text = benefit.name
        binding.tvAwardName.text = benefit.name
        binding.tvCoinNum.text = benefit.price.toString()
        binding.tvExchangeAward.setOnClickListener {
            binding.pbLoading.visibility = View.VISIBLE
            // Disabling the button blocks a second order while one is in flight; only onFail turns
            // it back on, so after success it stays off.
            binding.tvExchangeAward.isEnabled = false
            ApiClient.getAwardApi().createOrder(benefit.id, 1, "", "", "", "", "")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(object : BaseObserver<WrapperResponseModel<ExchangeOrder>>() {
                    override fun onSuccess(data: WrapperResponseModel<ExchangeOrder>) {
                        binding.pbLoading.visibility = View.GONE
                        // Count 1 matches the quantity argument of createOrder above.
                        EventBus.getDefault().post(ExchangeAwardSuccessEvent(benefit, 1))
                        startActivity(Intent(this@ExchangeDetailActivity, ExchangeResultActivity::class.java)
                            .putExtra("order", data.data))
                        // The flag is read from the launching intent when the answer arrives; it
                        // defaults to false, so this page stays beneath the result.
                        if (intent.getBooleanExtra("dismissAfterExchangeSuccess", false)) finish()
                    }

                    override fun onFail(errorCode: Int, msg: String?) {
                        binding.pbLoading.visibility = View.GONE
                        binding.tvExchangeAward.isEnabled = true
                        PageToast.toaster.show(this@ExchangeDetailActivity, msg)
                    }
                })
        }
    }
}
