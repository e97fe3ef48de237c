/*
 * Tests the login flows driven through AppHost: guest sign-in, saved tokens, the account page,
 * sign-in through other apps, logout, and the account center. Sign-in results from other apps are
 * returned with answer, using result intents built by the sign-in libraries. Outcomes are checked
 * through the messages sent to Unity, the cached profile, the local account repository, the
 * toasts, and the requests and users on the shared server. Usernames and external ids carry a
 * nanoTime suffix, so they never clash with users that earlier tests created on that server.
 */
package com.caldaria.kyooglo

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageButton
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.unity3d.player.UnityPlayer
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.a.AccountCenterActivity
import com.valmelor.global.gamesdk.internal.ui.l.LoginActivity
import com.valmelor.global.gamesdk.proguard.account.LocalUserRepository
import com.valmelor.global.gamesdk.proguard.accountui.AccountCenterFragment
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.login.AccountLoginFragment
import com.valmelor.global.gamesdk.proguard.login.LoginModeFragment
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class LoginTest {
    private val host = AppHost()
    private val server = AppHost.server
    private val app = RuntimeEnvironment.getApplication()

    @After
    fun stop() = host.stop()

    private fun profile(): UserProfile = AppCache.getUserProfile()!!

    /**
     * The exact JSON the game receives after a successful login.
     */
    private fun loggedIn(userId: String) = """{"event":"SDKLoginSuccess","param0":"$userId"}"""

    /**
     * True if the server got a track_v2 request with this event number for this user.
     */
    private fun reported(behavior: Int, userId: String) =
        server.requests("Auth/track_v2").any { it["event"] == "$behavior" && it["userid"] == userId }

    private fun logged(message: String) = ShadowLog.getLogs().any { it.msg == message }

    private fun unique(name: String) = name + System.nanoTime()

    @Test
    fun firstLoginSignsInAGuestWithoutAScreenAndSavesIt() {
        host.start()
        host.call("Login")

        val guest = profile()
        assertEquals(listOf(loggedIn(guest.userId)), UnityPlayer.sentMessages())
        assertTrue(host.front is MainActivity)
        runBlocking {
            val repository = LocalUserRepository.getInstance(app)
            assertEquals(guest.token, repository.getToken()!!.token)
            assertEquals(listOf(guest.username), repository.getAllAccounts().map { it.username })
        }
        assertTrue(logged("Report `Logged` event.") && logged("Report `Register` event."))
        assertTrue(reported(2, guest.userId))
        assertTrue(logged("start: 游戏时长开始计时"))
    }

    @Test
    fun savedTokenSignsInAgainWithCheckLogin() {
        host.start()
        host.call("Login")
        val guest = profile()
        // Clearing the cached profile, while the repository keeps its token, makes the next Login
        // take the saved-token path.
        AppCache.clearUserProfile()
        UnityPlayer.sentMessages().clear()

        host.call("Login")

        assertEquals(listOf(loggedIn(guest.userId)), UnityPlayer.sentMessages())
        // The saved token is sent as sessionid, and no second user is created for the guest.
        assertEquals(guest.token, server.requests("Auth/checkLogin").last()["sessionid"])
        assertEquals(1, server.users.count { it.userId == guest.userId })
    }

    @Test
    fun expiredTokenIsDroppedAndTheLoginScreenOpensOnItsModePage() {
        host.start()
        host.call("Login")
        // The saved token no longer matches the server's session, so checkLogin fails.
        server.user(profile().userId)!!.sessionId = "ended"
        AppCache.clearUserProfile()
        UnityPlayer.sentMessages().clear()

        host.call("Login")

        assertEquals(listOf("""{"event":"SDKLoginFail"}"""), UnityPlayer.sentMessages())
        assertTrue(host.front is LoginActivity)
        // The failed token is deleted from the repository.
        runBlocking { assertNull(LocalUserRepository.getInstance(app).getToken()) }
        // Back does not leave the login screen, and it stays on the mode page.
        host.back()
        assertTrue(host.front is LoginActivity)
        assertTrue((host.front as LoginActivity).supportFragmentManager.fragments.single() is LoginModeFragment)
    }

    @Test
    fun accountPageChecksTheInputAndSignsInWithTheRightPassword() {
        host.start()
        val user = server.addUser(unique("ann"), "pw123")
        host.call("Logout")
        host.tap("login_with_account")

        // Empty fields are caught on the device. Only the attempt with the wrong password reaches
        // Auth/login, hence a count of one.
        host.tap("login")
        assertEquals(app.getString(R.string.input_account_is_null), host.latestToast())
        host.type("account_edit", user.username)
        host.tap("login")
        assertEquals(app.getString(R.string.input_password_is_null), host.latestToast())
        host.type("password_edit", "wrong")
        host.tap("login")
        assertEquals("Wrong account or password", host.latestToast())
        assertEquals(1, server.requests("Auth/login").count { it["username"] == user.username })

        host.type("password_edit", "pw123")
        host.tap("login")
        assertTrue(host.front is MainActivity)
        assertEquals(loggedIn(user.userId), UnityPlayer.sentMessages().last())
    }

    @Test
    fun loginPagesSurviveARecreateAndShowEachResultOnce() {
        host.start()
        host.call("Logout")
        // With third_login failing, the server's reply shows as the toast. failing is cleared only
        // after answer has settled the request.
        server.failing += "Auth/third_login"
        host.tap("login_with_google")
        host.answer(Activity.RESULT_OK, GoogleSignIn.resultIntent(unique("g"), "Gina", null))
        server.failing.clear()
        assertEquals("Server busy", host.latestToast())
        host.tap("login_with_account")
        host.type("account_edit", unique("nobody"))
        host.type("password_edit", "wrong")
        host.tap("login")
        // The toast count before the recreate, so that results already shown do not reappear after
        // the recreate and back.
        val toasts = ShadowToast.shownToastCount()

        host.recreate()
        // The recreate keeps the account page and its back stack.
        assertTrue((host.front as LoginActivity).supportFragmentManager.fragments.single() is AccountLoginFragment)
        host.back()
        assertTrue((host.front as LoginActivity).supportFragmentManager.fragments.single() is LoginModeFragment)
        assertEquals(toasts, ShadowToast.shownToastCount())
    }

    @Test
    fun savedAccountsFillTheAccountPage() {
        host.start()
        host.call("Login")
        val guest = profile()
        host.call("Logout")
        host.tap("login_with_account")

        // The saved guest account fills both fields, and the drop-down of saved accounts is shown.
        assertEquals(guest.username, host.view<EditText>("account_edit").text.toString())
        assertEquals(guest.password, host.view<EditText>("password_edit").text.toString())
        assertEquals(View.VISIBLE, host.view<View>("drop_down").visibility)
    }

    @Test
    fun googleAndFacebookSignInGoThroughThirdLogin() {
        host.start()
        host.call("Logout")
        val googleId = unique("g")
        host.tap("login_with_google")
        // Google sign-in returns through an intent queued in external. The answer leads to
        // third_login, which creates a user bound to the id under "gg".
        host.answer(Activity.RESULT_OK, GoogleSignIn.resultIntent(googleId, "Gina", "gina@example.com"))

        val googleUser = server.users.single { it.binds["gg"] == googleId }
        assertEquals(loggedIn(googleUser.userId), UnityPlayer.sentMessages().last())
        assertTrue(reported(4, googleUser.userId))

        host.call("Logout")
        val facebookId = unique("f")
        host.tap("login_with_facebook")
        // Facebook follows the same path, with the bind stored under "fb".
        host.answer(Activity.RESULT_OK, LoginManager.resultIntent(facebookId, "Finn", "finn@example.com"))

        val facebookUser = server.users.single { it.binds["fb"] == facebookId }
        assertEquals(loggedIn(facebookUser.userId), UnityPlayer.sentMessages().last())
        assertTrue(host.front is MainActivity)
    }

    @Test
    fun cancelledSignInShowsTheErrorAndStaysOnTheModePage() {
        host.start()
        host.call("Logout")
        host.tap("login_with_facebook")
        // A cancelled result shows the general error and leaves the login screen open.
        host.answer(Activity.RESULT_CANCELED, null)

        assertEquals(app.getString(R.string.tp_login_error_normal), host.latestToast())
        assertTrue(host.front is LoginActivity)
    }

    @Test
    fun logoutClearsTheProfileTellsUnityAndOpensTheLoginScreen() {
        host.start()
        host.call("Login")
        // The android id used at guest login, so the logout report can be matched by device.
        val guestDevice = server.requests("Auth/firstLogin").last()["android_id"]
        UnityPlayer.sentMessages().clear()

        host.call("Logout")

        assertEquals(listOf("""{"event":"SDKLogOut"}"""), UnityPlayer.sentMessages())
        assertNull(AppCache.getUserProfile())
        assertTrue(server.requests("Auth/track_v2").any { it["event"] == "3" && it["android_id"] == guestDevice })
        assertTrue(host.front is LoginActivity)
    }

    @Test
    fun invitedCountAndTouristAnswerFromTheLoggedInProfile() {
        host.start()
        // Before login, there is no profile to read from.
        assertEquals("0", host.call("GetInvitedCount"))
        assertEquals("false", host.call("IsTouristLogin"))

        host.call("Login")
        assertEquals("true", host.call("IsTouristLogin"))
        // Both answers are read live from the cached profile, so changing it changes the next
        // call: a bound Facebook account makes the profile no longer count as a tourist.
        profile().invitedCount = 3
        profile().thirdPartyBindStatus.facebookBindStatus.status = 1
        assertEquals("3", host.call("GetInvitedCount"))
        assertEquals("false", host.call("IsTouristLogin"))
    }

    @Test
    fun accountCenterBindsGoogleAndDisablesTheBoundButton() {
        host.start()
        host.call("Login")
        val guest = profile()
        host.call("OpenAccountCenter")
        host.tap("bind_account")
        // Up returns from the bind page to the account center page.
        host.tap("up")
        assertTrue((host.front as AccountCenterActivity).supportFragmentManager.fragments.single() is AccountCenterFragment)

        host.tap("bind_account")
        val googleId = unique("g")
        host.tap("login_with_google")
        host.answer(Activity.RESULT_OK, GoogleSignIn.resultIntent(googleId, "Gina", null))

        assertEquals(app.getString(R.string.bind_succeed), host.latestToast())
        assertTrue(profile().thirdPartyBindStatus.googleBindStatus.isBound())
        assertEquals(googleId, server.user(guest.userId)!!.binds["gg"])
        assertTrue(reported(5, guest.userId))
        // A successful bind closes the account center and returns to MainActivity.
        assertTrue(host.front is MainActivity)

        host.call("OpenAccountCenter")
        host.tap("bind_account")
        // The provider already bound is disabled; the other stays enabled.
        assertFalse(host.view<ImageButton>("login_with_google").isEnabled)
        assertTrue(host.view<ImageButton>("login_with_facebook").isEnabled)
    }

    @Test
    fun accountCenterOpensMessengerAndSwitchesAccount() {
        host.start()
        host.call("Login")
        host.call("OpenAccountCenter")
        host.tap("open_messenger")
        // The messenger link goes to another app, so it waits in external, started without a
        // result, and the account center closes behind it.
        val messenger = host.external.single().intent
        assertEquals(Intent.ACTION_VIEW to "https://m.me/kyooglo.support", messenger.action to messenger.dataString)
        assertTrue(host.front is MainActivity)

        host.call("OpenAccountCenter")
        // Switching account logs out and opens the login screen.
        host.tap("switch_account")
        assertEquals("""{"event":"SDKLogOut"}""", UnityPlayer.sentMessages().last())
        assertTrue(host.front is LoginActivity)
    }
}
