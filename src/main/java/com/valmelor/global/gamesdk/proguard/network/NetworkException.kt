/*
 * Turns any exception into a Failure with code -1 and the localized network-error string.
 */
package com.valmelor.global.gamesdk.proguard.network

import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.proguard.region.AppContextHolder

fun Exception.toNetworkError(): ApiResult.Failure = ApiResult.Failure(-1, AppContextHolder.value.getString(R.string.network_error))
