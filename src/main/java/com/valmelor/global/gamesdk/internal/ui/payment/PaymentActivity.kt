/*
 * Runs a single purchase flow. start() packs PurchaseParams into a Bundle extra and launches this
 * activity in a new task, and onCreate unpacks that Bundle. When the extra is present, onCreate
 * binds the views, subscribes to PaymentViewModel and then calls startPurchase. Each LiveData
 * emission either updates the loading and hint views or reports success or failure to GameSdkImpl.
 */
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
import com.valmelor.global.gamesdk.internal.GameSdkImpl
import com.valmelor.global.gamesdk.proguard.ui.showToast

/**
 * 支付Activity
 */
class PaymentActivity : FragmentActivity() {

    private val viewModel: PaymentViewModel by viewModels()

    /**
     * These are set only on the path where the params are present; the missing-params path
     * finishes without inflating a layout.
     */
    private lateinit var mPurchaseLoading: View
    private lateinit var mHintText: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // takeIf yields null when the extra is absent; if the extra is present but not readable as
        // a Bundle, the force unwrap throws.
        val purchaseParams = intent
            ?.takeIf { it.hasExtra(EXTRA_PURCHASE_PARAMS) }
            ?.let { it.getBundleExtra(EXTRA_PURCHASE_PARAMS)!!.toPurchaseParams() }
        when {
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

                // Observers are registered before startPurchase is called.
                observeViewModel()
                viewModel.startPurchase(this, purchaseParams)
            }
        }
    }

    /**
     * Every terminal outcome notifies GameSdkImpl and then finishes this activity.
     */
    private fun reportPurchaseResult(purchaseResult: PurchaseResult) =
        GameSdkImpl.getInstance().onPurchaseSuccess(
            purchaseResult.amount, purchaseResult.currencyCode
        ).also {
            // Placed in also so the SDK callback runs before finish; the function returns the
            // callback's result.
            finish()
        }

    private fun reportError(message: String) {
        GameSdkImpl.getInstance().onPurchaseFailure(message)
        finish()
    }

    private fun observeViewModel() {
        // A failure to connect to Google Play: toast, report, finish.
        viewModel.getConnectionFailed().observe(this) {
            showToast(R.string.payment_purchase_failed)
            reportError("\u94fe\u63a5GooglePlay\u5931\u8d25")
        }
        viewModel.getConsuming().observe(this) {
            // Only a false value ends the flow; true emissions are ignored.
            if (!it) {
                showToast(R.string.payment_replenishment_failed)
                reportError("\u8865\u5355\u5931\u8d25")
            }
        }
        viewModel.getOrderReady().observe(this) {
            // True only hides the spinner; false is reported as an ordering failure.
            if (it) {
                mPurchaseLoading.visibility = View.GONE
            } else {
                showToast(R.string.payment_ordering_filed)
                reportError("\u4e0b\u5355\u5931\u8d25\uff0c\u68c0\u67e5\u5546\u54c1ID\u662f\u5426\u6b63\u786e")
            }
        }
        viewModel.getQuerying().observe(this) {
            // Any emission, whatever its value, switches the hint text and shows the spinner
            // again.
            mHintText.setText(R.string.payment_verify)
            mPurchaseLoading.visibility = View.VISIBLE
        }
        viewModel.getPurchaseResult().observe(this) {
            // A successful result passes its amount and currency code to the SDK; any other result
            // passes its message.
            if (it.isSuccess) reportPurchaseResult(it)
            else reportError(it.message)
        }
    }

    companion object {

        private const val TAG = "PaymentActivity"

        private const val EXTRA_PURCHASE_PARAMS = "com.valmelor.global.gamesdk.PURCHASE_PARAMS"

        /**
         * FLAG_ACTIVITY_NEW_TASK allows launching from a context that is not an activity; the
         * Bundle written here is read back by toPurchaseParams in onCreate.
         */
        fun start(context: Context, purchaseParams: PurchaseParams) =
            Intent(context, PaymentActivity::class.java)
                .putExtra(EXTRA_PURCHASE_PARAMS, purchaseParams.toBundle())
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .let(context::startActivity)
    }
}
