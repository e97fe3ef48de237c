/*
 * Turns a map of business parameters into the single string sent as a request body. First, common
 * device, game and session fields are merged in and empty values are dropped. Next, an MD5 sign is
 * computed over the key-sorted query string plus the app key, and the password fields are
 * replaced. Finally, the sorted result is passed through XX.encryptAes. The order matters, because
 * the sign is computed before the passwords are replaced and before the sign key itself exists.
 */
package com.valmelor.global.gamesdk.proguard.network

import android.content.Context
import com.valmelor.global.gamesdk.internal.XX
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.config.AppCredentials
import com.valmelor.global.gamesdk.proguard.region.ChannelHelper
import com.valmelor.global.gamesdk.proguard.util.DeviceInfo
import com.valmelor.global.gamesdk.proguard.util.LanguageUtil
import com.valmelor.global.gamesdk.proguard.util.Md5Util
import com.valmelor.global.gamesdk.proguard.util.Prefs
import java.util.Locale

/**
 * 构造最终请求体：公共参数补全 → 排序 → MD5 签名 → 密码加密 → 整体加密
 */
class RequestSigner {

    companion object {
        private const val PASSWORD_KEY = "password"
        private const val NEW_PASSWORD_KEY = "newpwd"
    }

    /**
     * 主入口：将业务参数转换为最终加密字符串
     *
     * @param context    Android Context
     * @param parameters 业务参数字典（调用方只需传业务参数，公共参数由此方法自动补全）
     * @return 加密后的字符串
     */
    fun buildSignedParams(context: Context, parameters: Map<String, String>): String {
        // Common parameters are written after this copy, so a caller value under the same key,
        // such as game_id, is overwritten.
        val params = parameters.toMutableMap()

        // Filtering happens after filling, so a common field that resolves to an empty string is
        // dropped too and left out of the sign.
        fillCommonParams(context, params)
        // 过滤空值
        val filtered = params.filter { it.value.isNotEmpty() }.toMutableMap()

        // MD5 签名（sort + sign 内部完成）
        filtered["sign"] = signParams(
            parameters = filtered,
            saltKey = AppCredentials.getAppKey(context)
        )

        // 加密密码字段
        encryptPasswords(filtered)

        // 加密并返回最终结果
        return encryptParams(filtered)
    }

    // ---------------------------------------------------------------
    // Private helpers
    // ---------------------------------------------------------------

    /**
     * 自动填充公共参数
     */
    private fun fillCommonParams(
        context: Context,
        p: MutableMap<String, String>
    ) {
        p["game_id"] = AppCredentials.getAppId(context)
        p["channel_id"] = ChannelHelper.getChannel()
        // A null lookup adds no key at all.
        DeviceInfo.getAndroidId(context)              ?.let { p["android_id"] = it }
        AppCache.getGaid()                            ?.let { p["imei"] = it }

        p["mobile_brand"] = DeviceInfo.getBrand()
        p["mobile_model"] = DeviceInfo.getModel()
        p["xk_lang"] = LanguageUtil.getLanguage(context)

        Prefs.getString("PREFS_KEY_REGION_ID")?.takeIf { it.isNotEmpty() }
            ?.let { p["xk_area"] = it }

        // When no profile is cached, no userid or sessionid is sent.
        AppCache.getCachedUserProfile()?.let { profile ->
            p["userid"] = profile.userId
            p["sessionid"] = profile.token
        }
    }

    /**
     * 对敏感字段（password / newpwd）进行加密
     */
    private fun encryptPasswords(p: MutableMap<String, String>) {
        if (p.containsKey(PASSWORD_KEY)) {
            val pwd = p[PASSWORD_KEY]
            if (!pwd.isNullOrEmpty()) {
                // Only non-empty values are replaced. This runs after signing, so the sign covers
                // the plain value.
                p[PASSWORD_KEY] = XX.desEncrypt(pwd)
            }
        }
        if (p.containsKey(NEW_PASSWORD_KEY)) {
            val pwd = p[NEW_PASSWORD_KEY]
            if (!pwd.isNullOrEmpty()) {
                p[NEW_PASSWORD_KEY] = XX.desEncrypt(pwd)
            }
        }
    }

    /**
     * 加密后返回最终数据
     *
     * @param parameters 请求参数
     * @return 加密后的字符串
     */
    private fun encryptParams(parameters: Map<String, String>): String {
        // The sign key is sorted along with the rest, so it lands in key order, for example right
        // after sessionid.
        val queryString = buildQueryString(parameters)
        return XX.encryptAes(queryString)
    }

    /**
     * MD5 签名：按 key 字母升序拼接 queryString + saltKey，取小写 MD5。
     */
    private fun signParams(parameters: Map<String, String>, saltKey: String): String {
        // Example: {b=2, a=1} with salt K hashes the string a=1&b=2K.
        val queryString = buildQueryString(parameters)
        // The hex digest is lowercased before it is stored under sign.
        return Md5Util.encryptMD5ToString(queryString + saltKey).lowercase(Locale.getDefault())
    }

    /**
     * TreeMap 自动按 key 升序排列，构建标准 queryString
     */
    private fun buildQueryString(parameters: Map<String, String>): String = parameters
        .toSortedMap()
        .entries
        .asSequence()
        .joinToString(separator = "")
        { "${it.key}=${it.value}&" }
        .removeSuffix("&")
}
