/*
 * Hosts a help page in a WebView that is created in code and added to a layout container, loading
 * a URL built from the app id and the current language. The activity forwards pause, resume and
 * back navigation to the WebView. On destroy it detaches the WebView and then destroys it.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.proguard.config.AppCredentials
import com.valmelor.global.gamesdk.proguard.util.DimensionUtils
import com.valmelor.global.gamesdk.proguard.util.LanguageUtil

internal class FAQActivity : Activity() {

    companion object {
        /**
         * onCreate fills the two %s slots in order, with the app id first and the language second.
         */
        private const val FAQ_URL_TEMPLATE = "https://api.sdk-portal.example/faq?game_id=%s&lang=%s"

        @JvmStatic
        fun start(context: Context) {
            Intent(context, FAQActivity::class.java)
                .apply { flags = Intent.FLAG_ACTIVITY_NEW_TASK }
                .run { context.startActivity(this) }
        }

    }

    /**
     * Returning false makes the WebView load every link itself rather than handing it to another
     * app.
     */
    private class DefaultWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
            return false
        }
    }

    private lateinit var webViewContainer: FrameLayout
    private lateinit var webView: WebView

    /**
     * Must run after webView is created in onCreate. It enables JavaScript and DOM storage,
     * disables zoom, and uses a wide viewport with overview mode to fit the page to the screen.
     */
    private fun configureWebView() {
        with(webView.settings) {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            domStorageEnabled = true
            loadWithOverviewMode = true
            useWideViewPort = true
            builtInZoomControls = false
            setSupportZoom(false)
            cacheMode = WebSettings.LOAD_DEFAULT
            defaultTextEncodingName = "UTF-8"
        }
        webView.webViewClient = DefaultWebViewClient()
    }

    /**
     * Back first steps through the WebView history and closes the activity only when no history
     * remains; the title bar's back view also calls this.
     */
    override fun onBackPressed() {
        if (webView.canGoBack()) webView.goBack()
        else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_faq)
        webViewContainer = findViewById(R.id.web_view_container)
        webView = WebView(this)
        configureWebView()
        webViewContainer.addView(webView)

        findViewById<View>(R.id.title_bar).apply {
            // Elevation exists only from API 21; the 2 dp value is converted to pixels for the
            // title bar shadow.
            if (Build.VERSION.SDK_INT >= 21) {
                ViewCompat.setElevation(this, DimensionUtils.dpToPx(2).toFloat())
            }
        }
        findViewById<View>(R.id.back).setOnClickListener {
            onBackPressed()
        }

        val url = String.format(
            FAQ_URL_TEMPLATE,
            AppCredentials.getAppId(this),
            LanguageUtil.getLanguage(this)
        )
        webView.loadUrl(url)
    }

    override fun onDestroy() {
        super.onDestroy()
        // The WebView is removed from its parent before destroy is called; any exception thrown by
        // destroy is swallowed.
        webViewContainer.removeAllViews()
        try {
            webView.destroy()
        } catch (e: Exception) {
            // Failures while destroying the WebView are ignored.
        }
    }

    override fun onPause() {
        super.onPause()
        webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        webView.onResume()
    }

}
