/*
 * Collects device details for the SDK. The Android ID and the user agent are looked up in three
 * places in turn: the in-memory field, then Prefs, then the system source. A value from the system
 * source is saved to both Prefs and the field. Prefs must be usable, which means AppContextHolder
 * is set, before either lookup runs.
 */
package com.valmelor.global.gamesdk.proguard.util

import android.content.Context
import android.os.Build
import android.provider.Settings
import android.webkit.WebView

object DeviceInfo {
    private const val USER_AGENT_KEY = "USER_AGENT"

    private const val ANDROID_ID_KEY = "ANDROID_ID"

    private var androidId: String? = null

    private var userAgent: String? = null

    fun getBrand(): String {
        return Build.BRAND
    }

    fun getAndroidId(context: Context): String? {
        var id = androidId
        if (id == null) {
            // A value found in Prefs is returned but never copied into androidId, so later calls
            // read Prefs again.
            id = Prefs.getString(ANDROID_ID_KEY)
            if (id == null) {
                id =
                    Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID)
                Prefs.putString(ANDROID_ID_KEY, id)
                androidId = id
            }
        }
        return id
    }

    fun getModel(): String {
        return "${Build.MODEL}(${Build.VERSION.RELEASE})"
    }

    fun getUserAgent(context: Context): String? {
        var agent = userAgent
        if (agent == null) {
            agent = Prefs.getString(USER_AGENT_KEY)
            if (agent == null) {
                // WebView creation may fail, e.g. when no WebView provider is installed
                try {
                    val webView = WebView(context)
                    agent = webView.settings.userAgentString
                    webView.destroy()
                } catch (_: Exception) {

                }
                // Only a non-null agent is cached, so a failed WebView lookup is tried again on
                // the next call.
                if (agent != null) {
                    Prefs.putString(USER_AGENT_KEY, agent)
                    userAgent = agent
                }
            }
        }
        return agent
    }
}
