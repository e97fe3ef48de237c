/*
 * Runs one purchase flow. start packs the purchase parameters into an intent bundle, and onCreate
 * unpacks them, registers the observers and then asks the view model to start the purchase. The
 * view model's live data drives the screen: the order and purchase states switch the loading view
 * and hint text. Each failure, and each failed result, is reported to the SDK singleton through
 * logAndFinish. A successful result is reported with its amount and currency. Either way, the
 * activity then finishes.
 */
package com.valmelor.global.gamesdk.internal.ui.p

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdkImpl
import com.valmelor.global.gamesdk.proguard.payment.PaymentViewModel
import com.valmelor.global.gamesdk.proguard.payment.PurchaseResult
import com.valmelor.global.gamesdk.proguard.payment.fromBundle
import com.valmelor.global.gamesdk.proguard.payment.toBundle
import com.valmelor.global.gamesdk.proguard.ui.showToast

class PaymentActivity : FragmentActivity() {

    private lateinit var mPurchaseLoading: View
    private lateinit var mHintText: TextView

    private val viewModel: PaymentViewModel by viewModels()

    private fun observeViewModel() {
        // A failure to connect to Google Play ends the screen.
        viewModel.connectionFailed.observe(this, Observer {
            showToast(R.string.payment_purchase_failed)
            logAndFinish("链接GooglePlay失败")
        })

        // Only a false consume state has an effect, showing a toast and ending the screen; true is
        // ignored.
        viewModel.consumeState.observe(this, Observer {
            if (!it) {
                showToast(R.string.payment_replenishment_failed)
                logAndFinish("补单失败")
            }
        })

        // True means the order was placed, so the loading view is hidden; false ends the flow with
        // a failure.
        viewModel.orderState.observe(this, Observer {
            if (it) {
                mPurchaseLoading.visibility = View.GONE
            } else {
                showToast(R.string.payment_ordering_filed)
                logAndFinish("下单失败，检查商品ID是否正确")
            }
        })

        // The emitted value is not read: any purchase-state event switches the hint to verifying
        // and shows the loading view again.
        viewModel.purchaseState.observe(this, Observer {
            mHintText.setText(R.string.payment_verify)
            mPurchaseLoading.visibility = View.VISIBLE
        })

        // A failed result passes its own message to the SDK as the failure reason.
        viewModel.purchaseResult.observe(this, Observer {
            if (it.isSuccess) {
                reportPurchaseResult(it)
            } else {
                logAndFinish(it.message)
            }
        })
    }

    private fun reportPurchaseResult(purchaseResult: PurchaseResult) {
        GameSdkImpl.getInstance().onPurchaseSuccess(purchaseResult.amount, purchaseResult.currencyCode)
        finish()
    }

    /**
     * Every failure path in this activity ends here: the failure is reported to the SDK, then the
     * screen closes.
     */
    private fun logAndFinish(message: String) {
        GameSdkImpl.getInstance().onPurchaseFailure(message)
        finish()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Handled before setContentView, so the lateinit views are never touched; return skips the
        // rest of setup.
        if (intent == null || !intent.hasExtra(EXTRA_PURCHASE_PARAMS)) {
            Log.e(TAG, "Intent extra `$EXTRA_PURCHASE_PARAMS` is missed.")
            logAndFinish("支付参数缺失")
            return
        }

        // The extra was checked above, and it is decoded by fromBundle, the counterpart of the
        // toBundle call in start.
        val bundle = intent.getBundleExtra(EXTRA_PURCHASE_PARAMS)!!
        val purchaseParams = bundle.fromBundle()
        Log.d(TAG, purchaseParams.toString())

        setContentView(R.layout.activity_payment)

        mPurchaseLoading = findViewById(R.id.purchase_loading)
        mHintText = findViewById(R.id.purchase_hint)

        // Observers are registered before startPurchase so they are active for the states it
        // produces.
        observeViewModel()

        viewModel.startPurchase(this, purchaseParams)
    }

    companion object {

        private const val TAG = "PaymentActivity"

        private const val EXTRA_PURCHASE_PARAMS = "com.valmelor.global.gamesdk.PURCHASE_PARAMS"

        /**
         * NEW_TASK allows starting from a context that is not an activity.
         */
        fun start(context: Context, purchaseParams: PurchaseParams) {
            val intent = Intent(context, PaymentActivity::class.java)
                .putExtra(EXTRA_PURCHASE_PARAMS, purchaseParams.toBundle())
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
