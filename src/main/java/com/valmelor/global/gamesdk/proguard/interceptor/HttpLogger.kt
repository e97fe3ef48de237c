/*
 * Logs OkHttp logging lines under the tag OkHttp. Any line that starts and ends like a JSON object
 * or array is pretty-printed with a two-space indent.
 */
package com.valmelor.global.gamesdk.proguard.interceptor

import android.util.Log
import okhttp3.logging.HttpLoggingInterceptor
import org.json.JSONArray
import org.json.JSONObject

class HttpLogger : HttpLoggingInterceptor.Logger {

    private fun isStructured(message: String): Boolean =
        (message.startsWith("{") && message.endsWith("}")) ||
                (message.startsWith("[") && message.endsWith("]"))

    override fun log(message: String) {
        if (isStructured(message)) {
            try {
                val json = if (message.startsWith("[")) JSONArray(message).toString(2) else JSONObject(message).toString(2)
                Log.d("OkHttp", json)
            } catch (e: Exception) {
                Log.d("OkHttp", message)
            }
        } else {
            Log.d("OkHttp", message)
        }
    }
}
