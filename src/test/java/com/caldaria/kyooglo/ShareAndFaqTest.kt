/*
 * Drives the Facebook share and FAQ Unity calls through AppHost and checks what Unity hears, which
 * outside screen opens and which app screen ends in front. Sharing needs a logged-in user: before
 * Login it fails at once and opens nothing. After Login it opens an outside screen with an invite
 * link, and host.answer sends that screen's result back. The FAQ test loads a WebView and walks
 * its history with back until the main screen returns.
 */
package com.caldaria.kyooglo

import android.app.Activity
import android.net.Uri
import android.os.Looper
import android.webkit.WebView
import android.widget.FrameLayout
import com.unity3d.player.UnityPlayer
import com.valmelor.global.gamesdk.internal.ui.FAQActivity
import com.valmelor.global.gamesdk.internal.ui.ShareActivity
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ShareAndFaqTest {
    private val host = AppHost()

    @After
    fun stop() = host.stop()

    @Test
    fun shareMakesAnInviteLinkForTheUserAndAnswersUnity() {
        host.start()
        host.call("ShareAppToFaceBook")
        assertEquals(listOf("""{"event":"ShareAppToFacebookFail"}"""), UnityPlayer.sentMessages())
        assertTrue(host.external.isEmpty())

        host.call("Login")
        host.call("ShareAppToFaceBook")
        // The invite link carries the user's id, plus a store link that is URL-encoded in
        // af_web_dp and so is decoded before comparing.
        val link = Uri.parse(host.external.single().intent.dataString)
        assertEquals(AppCache.getUserProfile()!!.userId, link.getQueryParameter("inviter_user_id"))
        assertEquals("https://play.google.com/store/apps/details?id=com.caldaria.kyooglo", Uri.decode(link.getQueryParameter("af_web_dp")))
        host.answer(Activity.RESULT_OK, null)

        assertEquals("""{"event":"ShareAppToFacebookSuccess"}""", UnityPlayer.sentMessages().last())
        assertTrue(host.front is MainActivity)

        // AppsFlyer answers the ended share's listener again; only this share's dialog opens.
        host.call("ShareAppToFaceBook")
        // Cancelling the second share sends only Fail, and no outside screen is left open.
        host.answer(Activity.RESULT_CANCELED, null)
        assertEquals("""{"event":"ShareAppToFacebookFail"}""", UnityPlayer.sentMessages().last())
        assertTrue(host.external.isEmpty())
    }

    @Test
    fun backWhileTheInviteLinkIsMadeEndsTheShareAsFailed() {
        host.start()
        host.call("Login")
        // Dispatching directly and idling the main looper, instead of using host.call, leaves the
        // ShareActivity start pending so the test can build that activity itself.
        host.main._SDKDispatcher("ShareAppToFaceBook", arrayOf())
        shadowOf(Looper.getMainLooper()).idle()
        // Opened here, not by the host, so that back comes before the link.
        val started = shadowOf(host.main).nextStartedActivityForResult.intent.also { shadowOf(host.main).nextStartedActivity }
        val share = Robolectric.buildActivity(ShareActivity::class.java, started).setup()
        share.get().onBackPressed()
        host.settle()
        // The activity is paused, stopped and destroyed only after settle, so its back handling
        // has run before teardown.
        share.pause().stop().destroy()

        // The first message is dropped so that only what the share sent is compared.
        assertEquals(listOf("""{"event":"ShareAppToFacebookFail"}"""), UnityPlayer.sentMessages().drop(1))
        assertTrue(host.external.isEmpty())
    }

    @Test
    fun faqOpensOnTheGameAndLanguageAndBackStepsThroughItsPages() {
        host.start()
        host.call("OpenFAQ")
        val webView = host.view<FrameLayout>("web_view_container").getChildAt(0) as WebView
        // The FAQ page is asked with game_id 1001 and lang en.
        assertEquals("https://api.sdk-portal.example/faq?game_id=1001&lang=en", shadowOf(webView).lastLoadedUrl)

        // Two history entries let the WebView go back once: the first back steps the page back and
        // keeps FAQActivity in front, and the second leaves it.
        shadowOf(webView).pushEntryToHistory(shadowOf(webView).lastLoadedUrl)
        shadowOf(webView).pushEntryToHistory("https://api.sdk-portal.example/faq/answer")
        host.back()
        assertTrue(host.front is FAQActivity)
        assertEquals(1, shadowOf(webView).goBackInvocations)
        host.back()
        assertTrue(host.front is MainActivity)
    }
}
