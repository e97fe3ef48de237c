package com.valmelor.global.gamesdk.internal.ui.payment

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdk
import com.valmelor.global.gamesdk.proguard.toast.ToastHelper

/**
 * 支付Activity
 */
class PaymentActivity : FragmentActivity() {

    private val viewModel: PaymentViewModel by viewModels()

    private lateinit var mPurchaseLoading: View
    private lateinit var mHintText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Params are read only when the extra is present. A bundle without a product id throws
        // inside toPurchaseParams.
        val purchaseParams = intent
            ?.takeIf { it.hasExtra(EXTRA_PURCHASE_PARAMS) }
            ?.let { it.getBundleExtra(EXTRA_PURCHASE_PARAMS)!!.toPurchaseParams() }
        when {
            // No layout is set on this path. The failure is reported and the activity finishes.
            purchaseParams == null -> {
                Log.e(
                    TAG,
                    "Intent extra `$EXTRA_PURCHASE_PARAMS` is missed."
                )
                reportError("\u652f\u4ed8\u53c2\u6570\u7f3a\u5931")
            }
            else -> {
                Log.d(TAG, purchaseParams.toString())
                setContentView(R.layout.activity_payment)

                mPurchaseLoading = findViewById(R.id.purchase_loading)
                mHintText = findViewById(R.id.purchase_hint)

                // Observers are registered before the purchase starts so its first updates are
                // handled.
                observeViewModel()
                viewModel.startPurchase(this, purchaseParams)
            }
        }
    }

    /**
     * Every terminal outcome notifies PaymentNotifier and then finishes this activity.
     */
    private fun reportPurchaseResult(purchaseResult: PurchaseResult) =
        GameSdk.PaymentNotifier.getInstance().onPurchaseSuccess(
            purchaseResult.totalAmount, purchaseResult.currency
        ).also {
            finish()
        }

    private fun reportError(message: String) {
        GameSdk.PaymentNotifier.getInstance().onPurchaseFailure(message)
        finish()
    }

    private fun observeViewModel() {
        // Any value emitted on loading is treated as a failure: toast, report, finish.
        viewModel.loading.observe(this) {
            ToastHelper.show(this, R.string.payment_purchase_failed)
            reportError("\u94fe\u63a5GooglePlay\u5931\u8d25")
        }
        viewModel.consuming.observe(this) {
            // Only false is a failure. True is ignored here.
            if (!it) {
                ToastHelper.show(this, R.string.payment_replenishment_failed)
                reportError("\u8865\u5355\u5931\u8d25")
            }
        }
        viewModel.orderReady.observe(this) {
            // True hides the loading view so the purchase UI is visible. False ends the purchase
            // with an ordering failure.
            if (it) {
                mPurchaseLoading.visibility = View.GONE
            } else {
                ToastHelper.show(this, R.string.payment_ordering_filed)
                reportError("\u4e0b\u5355\u5931\u8d25\uff0c\u68c0\u67e5\u5546\u54c1ID\u662f\u5426\u6b63\u786e")
            }
        }
        viewModel.querying.observe(this) {
            // The hint switches to verification and the loading view is shown again while the
            // purchase is queried.
            mHintText.setText(R.string.payment_verify)
            mPurchaseLoading.visibility = View.VISIBLE
        }
        viewModel.purchaseResult.observe(this) {
            if (it.isSuccess) reportPurchaseResult(it)
            else reportError(it.text)
        }
    }

    companion object {

        private const val TAG = "PaymentActivity"

        private const val EXTRA_PURCHASE_PARAMS = "com.valmelor.global.gamesdk.PURCHASE_PARAMS"

        /**
         * NEW_TASK lets callers start this from a non-Activity context, where startActivity would
         * otherwise throw.
         */
        fun start(context: Context, purchaseParams: PurchaseParams) =
            Intent(context, PaymentActivity::class.java)
                .putExtra(EXTRA_PURCHASE_PARAMS, purchaseParams.toBundle())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .let(context::startActivity)
    }
}
