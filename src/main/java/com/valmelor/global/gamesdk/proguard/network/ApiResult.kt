/*
 * Outcome of a call: optional data, or an error code with a message.
 */
package com.valmelor.global.gamesdk.proguard.network

sealed class ApiResult<out T> {
    class Success<T>(val data: T?) : ApiResult<T>()
    class Failure(val code: Int, val message: String) : ApiResult<Nothing>()
}
