/*
 * Routes the public SDK calls to the account, payment, ad, analytics and share pieces, and keeps
 * the state they share: the application context, the ad manager, the duration stats service and
 * one pending share callback. init must run first, because it sets the context that nearly every
 * other method reads and fills ContextHolder and AppContextHolder with it. Login results arrive
 * through onLoginSuccess, which caches and stores the profile, fires analytics and then tells the
 * registered receivers through EventDispatcher.
 */
package com.valmelor.global.gamesdk.internal

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.google.firebase.messaging.FirebaseMessaging
import com.valmelor.global.gamesdk.EventReceiver
import com.valmelor.global.gamesdk.EventType
import com.valmelor.global.gamesdk.FirebaseMessageTokenListener
import com.valmelor.global.gamesdk.OnRewardListener
import com.valmelor.global.gamesdk.PurchaseParams
import com.valmelor.global.gamesdk.RegionCodeResultListener
import com.valmelor.global.gamesdk.RoleInfo
import com.valmelor.global.gamesdk.ShareCallback
import com.valmelor.global.gamesdk.UserInfo
import com.valmelor.global.gamesdk.internal.stats.DurationStatsService
import com.valmelor.global.gamesdk.internal.ui.FAQActivity
import com.valmelor.global.gamesdk.internal.ui.ShareActivity
import com.valmelor.global.gamesdk.internal.ui.a.AccountCenterActivity
import com.valmelor.global.gamesdk.internal.ui.l.LoginActivity
import com.valmelor.global.gamesdk.internal.ui.p.PaymentActivity
import com.valmelor.global.gamesdk.proguard.account.AccountEntry
import com.valmelor.global.gamesdk.proguard.account.LocalUserRepository
import com.valmelor.global.gamesdk.proguard.account2.UserRepositoryImpl
import com.valmelor.global.gamesdk.proguard.ad.AdLoaderManager
import com.valmelor.global.gamesdk.proguard.analytics.BehaviorLauncher
import com.valmelor.global.gamesdk.proguard.analytics.EventBroadcaster
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.crash.CrashHandler
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.payment.PurchaseCompensator
import com.valmelor.global.gamesdk.proguard.region.AppContextHolder
import com.valmelor.global.gamesdk.proguard.region.EventDispatcher
import com.valmelor.global.gamesdk.proguard.region.RegionCodeFetcher
import com.valmelor.global.gamesdk.proguard.startup.AppInitializer
import com.valmelor.global.gamesdk.proguard.thirdparty.ThirdPartySignOut
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * SDK core: GameSdk and the SDK's screens hand each call on to the piece that does the work.
 */
class GameSdkImpl private constructor() {

    companion object {
        private const val TAG = "GameSdkImpl"
        private const val MESSENGER_URL = "https://m.me/"

        /**
         * Created eagerly when the companion is initialized, so every caller shares this one
         * instance and the state below.
         */
        private val instance = GameSdkImpl()

        @JvmStatic
        fun getInstance(): GameSdkImpl = instance
    }

    /**
     * Set by init; a method that reads it before init throws UninitializedPropertyAccessException.
     */
    private lateinit var context: Context
    /**
     * Null until init, so isRewardVideoAdReady answers false and showRewardVideoAd does nothing
     * before then.
     */
    private var adLoaderManager: AdLoaderManager? = null
    /**
     * Created on the first successful login and reused; every later login restarts timing on the
     * same object.
     */
    private var durationStatsService: DurationStatsService? = null
    /**
     * Holds only one pending callback; a second shareAppToFacebook before a result replaces the
     * first, which is then never called.
     */
    private var shareCallback: ShareCallback? = null

    fun init(context: Context?) {
        // A null context throws here; the application context is kept, so no Activity is held
        // beyond its lifetime.
        val appContext = context!!.applicationContext
        this.context = appContext
        // Both holders are filled before anything else here runs; ChannelHelper and toNetworkError
        // read AppContextHolder.value instead of taking a context.
        ContextHolder.value = appContext
        AppContextHolder.value = appContext
        AppInitializer(appContext).runAll()
        CrashHandler.install(appContext)
        EventBroadcaster.onInit(appContext)
        adLoaderManager = AdLoaderManager(appContext).apply {
            preload()
            scheduleConfigRefresh()
        }
        PurchaseCompensator.start(appContext)
    }

    fun registerEventReceiver(eventReceiver: EventReceiver) = EventDispatcher.addReceiver(eventReceiver)

    fun resolveRegionCode(listener: RegionCodeResultListener) = RegionCodeFetcher(listener).fetch()

    /**
     * Logs in with the saved token, or as a new guest when none is saved; when that fails the
     * login screen opens.
     */
    fun launchLogin() {
        // The first lambda handles failure and the trailing one success; the success path passes
        // tokenSaved so onLoginSuccess skips saveProfile.
        UserRepositoryImpl(context).loadProfile({
            EventDispatcher.notifyLoginFailed()
            LoginActivity.start(context)
        }) { onLoginSuccess(it, tokenSaved = true) }
    }

    /**
     * [tokenSaved]: auto-login's loadProfile has saved the token already; a second save races it.
     */
    fun onLoginSuccess(userProfile: UserProfile, tokenSaved: Boolean = false) {
        // Cached first, so getUserInfo already returns this user when receivers are notified at
        // the end.
        AppCache.setUserProfile(userProfile)
        if (!tokenSaved) UserRepositoryImpl(context).saveProfile(userProfile)
        // The local account insert runs in GlobalScope and is not awaited, so receivers may hear
        // of the login before it is stored.
        GlobalScope.launch {
            LocalUserRepository.getInstance(context).insertAccount(
                AccountEntry(userProfile.userId, userProfile.username, userProfile.password, userProfile.email)
            )
        }
        val userInfo = toUserInfo(userProfile)
        EventBroadcaster.onLogin(userInfo)
        // New users also trigger the register analytics and the REGISTER behavior.
        if (userProfile.isNewUser) {
            EventBroadcaster.onRegister()
            BehaviorLauncher.launch(BehaviorLauncher.Behavior.REGISTER)
        }
        (durationStatsService ?: DurationStatsService(context).also { durationStatsService = it })
            .startTiming()
        // Receivers hear last, after caching, saving, analytics and timing.
        EventDispatcher.notifyLoginSucceed(userInfo)
    }

    fun switchAccount() {
        // Order matters: third-party sessions end and the cache is cleared before receivers hear
        // onLogout, so getUserInfo returns null inside that callback; the login screen opens last.
        ThirdPartySignOut.signOut(context)
        AppCache.clearUserProfile()
        EventDispatcher.notifyLogout()
        BehaviorLauncher.launch(BehaviorLauncher.Behavior.SWITCH_ACCOUNT)
        LoginActivity.start(context)
    }

    fun onRelogin() = switchAccount()

    fun onExit() = EventDispatcher.notifyExitGame()

    /**
     * Null while no one is logged in.
     */
    fun getUserInfo(): UserInfo? = AppCache.getUserProfile()?.let { toUserInfo(it) }

    private fun toUserInfo(profile: UserProfile) = UserInfo(
        profile.userId,
        profile.token,
        profile.thirdPartyBindStatus.googleBindStatus.isBound(),
        profile.thirdPartyBindStatus.facebookBindStatus.isBound(),
        profile.invitedCount
    )

    fun launchAccountCenter() = AccountCenterActivity.start(context)

    fun openMessenger() {
        // Without a cached profile, or with a null messengerUid, the method returns silently;
        // otherwise the uid is appended to MESSENGER_URL.
        val messengerUid = AppCache.getUserProfile()?.messengerUid ?: return
        // NEW_TASK is needed because the context is the application context, not an Activity.
        context.startActivity(
            Intent(Intent.ACTION_VIEW, Uri.parse(MESSENGER_URL + messengerUid))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        )
    }

    fun launchFAQ() = FAQActivity.start(context)

    fun launchPurchase(purchaseParams: PurchaseParams) = PaymentActivity.start(context, purchaseParams)

    fun onPurchaseSuccess(amount: Int, currencyCode: String?) {
        // A null currency code is sent as an empty string; analytics are recorded before receivers
        // hear of success.
        EventBroadcaster.onPurchase(amount, currencyCode.orEmpty())
        EventDispatcher.notifyPurchaseSucceed()
    }

    fun onPurchaseFailure(message: String) = EventDispatcher.notifyPurchaseFailed(message)

    fun reportRoleInfo(roleInfo: RoleInfo) {
        RoleReporter().reportRoleInfo(roleInfo)
        if (roleInfo.behavior == RoleInfo.Behavior.LEVEL_UP) {
            // Level-ups also go to analytics with the cached register time, or 0 when no user is
            // cached.
            EventBroadcaster.onLevelAchieved(roleInfo, AppCache.getUserProfile()?.registerTime ?: 0)
        }
    }

    fun reportCustomEvent(eventType: EventType) = EventBroadcaster.onEvent(eventType)

    fun onTutorialCompleted() = EventBroadcaster.onTutorialCompleted()

    fun isRewardVideoAdReady(): Boolean = adLoaderManager?.isAnyReady() == true

    fun showRewardVideoAd(activity: Activity, listener: OnRewardListener) {
        adLoaderManager?.showRewardedAd(activity, listener)
    }

    fun shareAppToFacebook(callback: ShareCallback) {
        shareCallback = callback
        ShareActivity.start(context)
    }

    /**
     * Hands the share result to the callback given to shareAppToFacebook.
     */
    fun notifyResult(successful: Boolean) {
        // Clearing before calling means each share result reaches the callback once; a later
        // notifyResult without a new share does nothing.
        val callback = shareCallback ?: return
        shareCallback = null
        if (successful) callback.onShareSuccess() else callback.onShareFailed()
    }

    /**
     * Binds the inviter from install attribution to this install on the server.
     */
    fun bindInviter(inviterUserId: String) = GlobalScope.launch {
        try {
            // Errors are only printed; the game gets no result, just the returned Job.
            ApiClient.createService().checkInvite(inviterUserId)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun requestFirebaseMessageToken(listener: FirebaseMessageTokenListener) {
        // Asynchronous: the listener hears only on success, while a failure is only logged and the
        // listener is never called.
        FirebaseMessaging.getInstance().token.addOnCompleteListener { task ->
            if (task.isSuccessful) {
                listener.onToken(task.result)
            } else {
                Log.e(TAG, "Get Firebase message token failed.", task.exception)
            }
        }
    }
}
