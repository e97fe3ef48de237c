/*
 * Gson maps the server envelope's result, error and data fields, and toResult turns it into an
 * ApiResult where success means result code 0.
 */
package com.valmelor.global.gamesdk.proguard.network

import com.google.gson.annotations.SerializedName

data class ApiResponse<T>(
    @SerializedName("result") var code: Int,
    @SerializedName("error") var error: String,
    @SerializedName("data") var data: T?
) {
    val isSuccess: Boolean get() = code == 0

    override fun toString(): String = "Response(code=$code, error=$error, data=$data)"
}

/**
 * A success may still carry null data.
 */
fun <T> ApiResponse<T>.toResult(): ApiResult<T> =
    if (isSuccess) ApiResult.Success(data) else ApiResult.Failure(code, error)
