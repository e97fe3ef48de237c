/*
 * Holds the code and message of a purchase outcome, with an optional amount and currency; only
 * code 0 counts as success.
 */
package com.valmelor.global.gamesdk.proguard.payment

data class PurchaseResult(
    val code: Int,
    val message: String,
    val amount: Int = 0,
    val currencyCode: String? = null,
) {
    val isSuccess get() = code == 0

    companion object {
        val success = PurchaseResult(0, "success")
        val networkError = PurchaseResult(-1, "网络请求失败")
    }
}
