/*
 * Carries a purchase outcome as a numeric code and message plus optional amount and currency; only
 * code zero counts as success.
 */
package com.valmelor.global.gamesdk.internal.ui.payment

data class PurchaseResult(
    val code: Int,
    val message: String,
    val amount: Int = 0,
    val currencyCode: String? = null
) {
    val isSuccess: Boolean get() = code == 0

    companion object {
        val success = PurchaseResult(code = 0, message = "success")
        val networkFailure = PurchaseResult(code = -1, message = "网络请求失败")
    }
}
