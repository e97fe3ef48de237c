/*
 * Runs the whole app under Robolectric and lets tests drive it the way a user and the game would.
 * start wipes the process-wide state left by earlier tests, creates the manifest's content
 * providers, and opens MainActivity. Every action (call, tap, type, back, answer, advance) ends in
 * settle. settle pumps the main looper, opens each screen that was started, and closes each screen
 * that finished, returning its result to the screen beneath. Screens form a stack whose last entry
 * is the front screen. Intents for other apps are queued in external until answer replies to them,
 * oldest first. All hosts share one server, created on first use.
 */
package com.caldaria.kyooglo

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.EditText
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleRegistry
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.ViewModelProvider
import com.android.billingclient.api.PlayStoreStandIn
import com.unity3d.player.UnityPlayer
import com.valmelor.global.gamesdk.internal.GameSdkImpl
import com.valmelor.global.gamesdk.internal.stats.DurationStatsService
import com.valmelor.global.gamesdk.proguard.account.LocalUserRepository
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.config.AppCredentials
import com.valmelor.global.gamesdk.proguard.region.AppContextHolder
import com.valmelor.global.gamesdk.proguard.region.EventDispatcher
import com.valmelor.global.gamesdk.proguard.util.DeviceInfo
import com.valmelor.global.gamesdk.proguard.util.Prefs
import com.valmelor.global.gamesdk.server.SdkServer
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowActivity.IntentForResult
import org.robolectric.shadows.ShadowToast
import java.time.Duration
import java.util.UUID

/**
 * Hosts the app under Robolectric as a device would: creates the providers and MainActivity as the
 * manifest declares them, opens each screen the app starts, closes finished ones and hands their
 * results back. Intents to screens outside the app (sign-in, share, links) wait in [external] for
 * the caller to answer.
 */
class AppHost {

    /**
     * Pairs a screen's controller with the request that opened it; the request is null for
     * MainActivity. The request is kept so that the screen's result can be delivered when it
     * finishes.
     */
    private class Screen(val controller: ActivityController<out Activity>, val request: IntentForResult?) {
        /**
         * Starts true because ActivityController.setup() has already taken the activity through
         * resume.
         */
        var resumed = true

        /**
         * The flag makes pause and resume idempotent, so the lifecycle never gets pause/stop or
         * restart/resume twice in a row. It also makes it harmless that openStarted,
         * closeFinished, background and stop may each pause the same screen.
         */
        fun pause() {
            if (resumed) controller.pause().stop()
            resumed = false
        }

        fun resume() {
            if (!resumed) controller.restart().resume()
            resumed = true
        }
    }

    private val app = RuntimeEnvironment.getApplication()
    private val screens = mutableListOf<Screen>()
    /**
     * Starts whose intent has no component, or names another package, such as sign-in, share and
     * view links. answer takes them from the head.
     */
    val external = mutableListOf<IntentForResult>()
    /**
     * Set by start and never replaced. call always dispatches through it, even when another screen
     * is in front.
     */
    lateinit var main: MainActivity
        private set

    /**
     * The top of the stack. It throws NoSuchElementException once every screen has closed, so
     * check closed first.
     */
    val front: Activity get() = screens.last().controller.get()

    /** The app's last screen has closed. */
    val closed: Boolean get() = screens.isEmpty()

    /** [device] runs on the fresh device before the app starts. */
    fun start(device: () -> Unit = {}): AppHost {
        // Touching the lazy companion property starts the server and sets the gamesdk.server
        // property before any provider or activity is created.
        server
        // Runs before device, so whatever device sets up is not wiped by the reset.
        resetProcessState()
        device()
        // A device has an Android id; each start is a device of its own.
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, UUID.randomUUID().toString().take(16))
        // Without GET_PROVIDERS, PackageInfo.providers is left null. With it, the providers come
        // back as the manifest declares them, each with its class name and authority.
        val providers = app.packageManager
            .getPackageInfo(app.packageName, PackageManager.GET_PROVIDERS).providers
        for (provider in providers) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(provider.name) as Class<android.content.ContentProvider>
            // Each provider is created and its onCreate run under its own authority, as the system
            // would do at process start, before any activity exists.
            Robolectric.setupContentProvider(type, provider.authority)
        }
        // setup() runs create, start, postCreate, resume and visible, so MainActivity is fully in
        // front before settle runs.
        val controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main = controller.get()
        screens.add(Screen(controller, null))
        // Lets startup network work finish, and opens any screen the app starts on launch.
        settle()
        return this
    }

    /** A Unity call: MainActivity._SDKDispatcher(func, args), then the app settles. */
    fun call(func: String, vararg args: String): Any? = main._SDKDispatcher(func, arrayOf(*args)).also { settle() }

    /**
     * getIdentifier resolves the name in the app's package. Only the front screen's window is
     * searched, so views of covered screens are never found.
     */
    fun <T : View> view(idName: String): T {
        val id = app.resources.getIdentifier(idName, "id", app.packageName)
        return front.window.decorView.findViewById<T>(id) ?: throw IllegalArgumentException("No view $idName")
    }

    /**
     * performClick runs the click listener at once. settle then lets any screen it starts or
     * finishes, and any request it sends, complete.
     */
    fun tap(idName: String) {
        view<View>(idName).performClick()
        settle()
    }

    /**
     * setText fires the field's text watchers just as typing would.
     */
    fun type(idName: String, text: String) {
        view<EditText>(idName).setText(text)
        settle()
    }

    /**
     * If the press finishes the front activity, the following settle removes it from the stack.
     */
    fun back() {
        front.onBackPressed()
        settle()
    }

    /** The screen in front is made anew, as on a rotation. */
    fun recreate() {
        // The controller replaces its activity with a new instance built from the saved state. The
        // Screen keeps the controller, so front then returns the new instance.
        screens.last().controller.recreate()
        settle()
    }

    /** The app goes to the background: the screen in front stops. */
    fun background() {
        // Only the top screen needs stopping: every screen beneath it was paused when the next one
        // opened.
        screens.last().pause()
        settle()
    }

    /** The app comes back to the front. */
    fun foreground() {
        screens.last().resume()
        settle()
    }

    /** Answers the oldest intent to a screen outside the app; a link, started for no result, just closes. */
    fun answer(resultCode: Int, data: Intent?) {
        // removeAt(0) throws when nothing is waiting. A start made without a result carries
        // request code -1, so it is dropped with no reply. Otherwise the reply goes to the current
        // front screen's onActivityResult, matched by its intent.
        val request = external.removeAt(0)
        if (request.requestCode >= 0) shadowOf(front).receiveResult(request.intent, resultCode, data)
        settle()
    }

    /** Lets simulated time pass, e.g. for the play-time timer. */
    fun advance(duration: Duration) {
        // idleFor moves the simulated clock forward and runs every main-looper task due in that
        // span, before settle waits for background replies.
        shadowOf(Looper.getMainLooper()).idleFor(duration)
        settle()
    }

    /**
     * Runs the main looper, with simulated time keeping pace, opening and closing screens, until no
     * screen has changed for 400 ms: server answers arrive on other threads and come back through
     * the main looper.
     */
    fun settle() {
        // quiet counts consecutive 10 ms ticks with no screen opened or closed. Forty of them,
        // that is 400 ms, end the loop. The 10 s wall-clock limit stops a screen change that
        // repeats forever. Each tick moves simulated time by 10 ms, so a call advances it by at
        // least 400 ms, unless the wall-clock limit ends the loop first.
        var quiet = 0
        val end = System.currentTimeMillis() + 10000
        while (quiet < 40 && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            // Non-short-circuit or, so that closeFinished still runs on a tick where openStarted
            // found something.
            quiet = if (openStarted() or closeFinished()) 0 else quiet + 1
            // The real sleep gives worker threads time to post server answers back to the main
            // looper.
            Thread.sleep(10)
        }
    }

    private fun openStarted(): Boolean {
        var opened = false
        // Drains every start the front screen has made. Once a new screen is pushed, further
        // iterations read that screen's queue instead.
        while (!closed) {
            val request = shadowOf(front).nextStartedActivityForResult ?: break
            // Also takes one start off the application-wide queue, keeping it in step with the
            // front screen's queue.
            shadowOf(app).nextStartedActivity
            opened = true
            val component = request.intent.component
            // Implicit intents and intents for other apps are never built here; they wait in
            // external for answer.
            if (component == null || component.packageName != app.packageName) {
                external.add(request)
                continue
            }
            // The covered screen is paused and stopped before the new one is created, following
            // the order a device uses.
            screens.last().pause()
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(component.className) as Class<Activity>
            // The new activity is built from the request intent, so its getIntent carries the
            // caller's extras. The request is kept so the result can go back later.
            screens.add(Screen(Robolectric.buildActivity(type, request.intent).setup(), request))
        }
        return opened
    }

    private fun closeFinished(): Boolean {
        // The finishing screens are filtered into a separate list first, so removing them from
        // screens inside the loop is safe.
        val finished = screens.filter { it.controller.get().isFinishing }
        for (screen in finished) {
            // Captured before removal, because after remove the last element is already the screen
            // beneath.
            val wasFront = screen === screens.last()
            val activity = screen.controller.get()
            screens.remove(screen)
            screen.pause()
            screen.controller.destroy()
            // The result code and intent come from the activity's setResult. For example, when
            // Login is finished above Main, Main receives Login's result, and is then restarted
            // and resumed.
            if (screen.request != null && screen.request.requestCode >= 0 && screens.isNotEmpty()) {
                shadowOf(front).receiveResult(
                    screen.request.intent, shadowOf(activity).resultCode, shadowOf(activity).resultIntent
                )
            }
            // A screen that closes from the middle of the stack leaves the front screen as it is.
            if (wasFront && screens.isNotEmpty()) screens.last().resume()
        }
        return finished.isNotEmpty()
    }

    /** Lets work in flight end, then closes every screen, so the next test starts clean. */
    fun stop() {
        // settle first lets pending server answers land while every screen still exists. Then the
        // screens are torn down from the top.
        settle()
        for (screen in screens.reversed()) {
            screen.pause()
            screen.controller.destroy()
        }
        screens.clear()
    }

    /** The screen in front and the views of it that have ids, e.g. for the start's output. */
    fun describe(): String {
        val activity = front
        // Only visible fragments are named, so a page that has been swapped out is not listed.
        val fragments = (activity as? FragmentActivity)?.supportFragmentManager?.fragments
            ?.filter { it.isVisible }?.joinToString(", ") { it.javaClass.simpleName }
        val ids = mutableListOf<String>()
        fun walk(view: View) {
            // Views with no id (-1) are skipped, and so are hidden ones.
            if (view.id > 0 && view.isShown) {
                // Ids created at runtime have no resource entry and make getResourceEntryName
                // throw; runCatching skips them.
                runCatching { ids.add(app.resources.getResourceEntryName(view.id)) }
            }
            if (view is android.view.ViewGroup) (0 until view.childCount).forEach { walk(view.getChildAt(it)) }
        }
        walk(activity.window.decorView)
        val name = activity.javaClass.simpleName + if (fragments.isNullOrEmpty()) "" else " ($fragments)"
        // For example, "screen: LoginActivity (LoginModeFragment)  views: login_with_account …",
        // with each id listed once.
        return "screen: $name  views: ${ids.distinct().joinToString(" ")}"
    }

    /** The text of the toast shown last, or null. */
    fun latestToast(): String? = ShadowToast.getTextOfLatestToast()

    /**
     * The app's singletons outlive a Robolectric test, so each start begins from a fresh install.
     */
    private fun resetProcessState() {
        EventDispatcher.clearReceivers()
        AppCache.clearUserProfile()
        UnityPlayer.sentMessages().clear()
        PlayStoreStandIn.reset()
        AppContextHolder.value = app
        // Kotlin stores a by-lazy property in a field named prefs$delegate. Reading the Lazy
        // through reflection checks whether it was ever initialized, and does so without creating
        // the preferences.
        val prefs = Prefs::class.java.getDeclaredField("prefs\$delegate").apply { isAccessible = true }
            .get(Prefs) as Lazy<*>
        if (prefs.isInitialized()) {
            (prefs.value as android.content.SharedPreferences).edit().clear().commit()
        }
        // The counters and flags are reset to the values of a process in which no activity has
        // started yet. The registry is replaced by a new one, so the next activity start is again
        // seen as the app coming to the foreground.
        val process = ProcessLifecycleOwner.get()
        val processState = listOf(
            "mStartedCounter" to 0, "mResumedCounter" to 0, "mPauseSent" to true, "mStopSent" to true,
            "mRegistry" to LifecycleRegistry(process)
        )
        for ((name, value) in processState) {
            ProcessLifecycleOwner::class.java.getDeclaredField(name).apply { isAccessible = true }.set(process, value)
        }
        // Clearing the cached factory makes the next one be built against this test's Application.
        ViewModelProvider.AndroidViewModelFactory::class.java.getDeclaredField("sInstance")
            .apply { isAccessible = true }.set(null, null)
        // The cached device id is cleared, so the fresh ANDROID_ID that start writes is read
        // again.
        DeviceInfo::class.java.getDeclaredField("androidId").apply { isAccessible = true }.set(null, null)
        // The repository singleton is dropped and its database deleted, so no saved account or
        // token survives from an earlier test.
        LocalUserRepository::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        app.deleteDatabase("xk_account")
        val duration = GameSdkImpl::class.java.getDeclaredField("durationStatsService").apply { isAccessible = true }
        (duration.get(GameSdkImpl.getInstance()) as DurationStatsService?)?.dispose()
        duration.set(GameSdkImpl.getInstance(), null)
    }

    companion object {
        /**
         * The SDK's server stand-in, one for the process, on loopback. It sells the products that
         * the system property gamesdk.products lists.
         */
        val server: SdkServer by lazy {
            // Lazy, so it is built once per test process and shared by every AppHost and test
            // class. That is why tests make unique names and filter requests by user.
            val appKey = AppCredentials.getAppKey(RuntimeEnvironment.getApplication())
            // A comma-separated product list. When the property is unset, the two listed defaults
            // are used.
            val products = System.getProperty("gamesdk.products", "diamond_60,month_card").split(",")
            SdkServer(appKey, products.toMutableSet()).start().also { System.setProperty("gamesdk.server", it.url) }
        }
    }
}
