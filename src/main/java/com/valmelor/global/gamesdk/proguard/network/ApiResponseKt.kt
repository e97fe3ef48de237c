package com.valmelor.global.gamesdk.proguard.network

/**
 * Success may still carry null data; failure keeps code and error.
 */
fun <T> ApiResponse<T>.toResult(): ApiResult<T> =
    if (isSuccess) ApiResult.Success(data) else ApiResult.Failure(code, error)
