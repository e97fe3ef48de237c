/*
 * Rewrites every POST that has a form body. Its encoded name/value pairs are passed in order to
 * RequestSigner, and the result is sent as the single form field data. The device User-Agent is
 * also set when it is usable. All other requests pass through untouched.
 */
package com.valmelor.global.gamesdk.proguard.interceptor

import android.content.Context
import android.text.TextUtils
import com.valmelor.global.gamesdk.proguard.network.RequestSigner
import com.valmelor.global.gamesdk.proguard.util.DeviceInfo
import java.util.regex.Pattern
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response

class FormDataInterceptor(private val context: Context) : Interceptor {

    private val signer = RequestSigner()

    private fun containsChinese(s: String?): Boolean = !TextUtils.isEmpty(s) &&
            Pattern.compile("[\u4e00-\u9fa5|\\！|\\，|\\。|\\（|\\）|\\《|\\》|\\“|\\”|\\？|\\：|\\；|\\【|\\】]").matcher(s).find()

    override fun intercept(chain: Interceptor.Chain): Response {
        val request = chain.request()
        val originalBody = request.body

        if (request.method == "POST" && originalBody is FormBody) {
            // The linked map keeps form order, and a repeated name keeps only its last value:
            // a=1&a=2 gives a=2.
            val params = linkedMapOf<String, String>()
            for (i in 0 until originalBody.size) {
                params[originalBody.encodedName(i)] = originalBody.encodedValue(i)
            }
            // 原表单参数合并为单个 data 字段
            val data = signer.buildSignedParams(context, params)
            val signedBody = FormBody.Builder().add("data", data).build()
            val builder = request.newBuilder().method(request.method, signedBody)

            val userAgent = DeviceInfo.getUserAgent(context)
            // If the User-Agent is empty or matches the pattern in containsChinese, the request
            // keeps whatever User-Agent header it already had.
            if (!userAgent.isNullOrEmpty() && !containsChinese(userAgent)) {
                builder.header("User-Agent", userAgent)
            }

            return chain.proceed(builder.build())
        }

        return chain.proceed(request)
    }
}
