/*
 * Binds a Google or Facebook account to the user already signed in. A sign-in helper is built on
 * first use and kept. The hosting fragment must forward its activity results to onActivityResult
 * so the helper can finish, and a successful sign-in then calls bindAccount. bindAccount sends the
 * user to the backend, records the new bind in the cached profile when it succeeds, and publishes
 * the result; a failed sign-in goes to signInFailed instead.
 */
package com.valmelor.global.gamesdk.proguard.accountui

import android.content.Intent
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.internal.ui.SingleLiveEvent
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.toNetworkError
import com.valmelor.global.gamesdk.proguard.network.toResult
import com.valmelor.global.gamesdk.proguard.thirdparty.FacebookSignIn
import com.valmelor.global.gamesdk.proguard.thirdparty.GoogleSignInImpl
import com.valmelor.global.gamesdk.proguard.thirdparty.ThirdPartySignIn
import com.valmelor.global.gamesdk.proguard.thirdparty.ThirdPartyUser
import kotlinx.coroutines.launch

/**
 * Runs Google or Facebook sign-in, then binds the returned user to the signed-in account; the
 * outcome is published through bindResult.
 */
class BindAccountViewModel : ViewModel() {
    /**
     * Kept for the ViewModel's lifetime, which outlasts configuration changes, so a result
     * arriving after rotation still reaches the helper that started the sign-in.
     */
    private var googleSignIn: GoogleSignInImpl? = null
    private var facebookSignIn: FacebookSignIn? = null

    private val _signInFailed = SingleLiveEvent<Boolean>()
    private val _bindResult = SingleLiveEvent<ApiResult<*>>()

    val bindResult: LiveData<ApiResult<*>> get() = _bindResult

    val signInFailed: LiveData<Boolean> get() = _signInFailed

    /**
     * Every result goes to both helpers; a helper that was never created is skipped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // GoogleSignInImpl ignores request codes other than its own, so forwarding every result
        // only reaches its handler for its own sign-in.
        googleSignIn?.handleActivityResult(requestCode, resultCode, data)
        facebookSignIn?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The helper and its listener are created once and reused; only signIn runs again on later
     * calls.
     */
    fun signInWithFacebook(fragment: Fragment){
        if (facebookSignIn == null) {
            facebookSignIn = FacebookSignIn().apply {
                setListener(object : ThirdPartySignIn.Listener {
                    override fun onSuccess(user: ThirdPartyUser) {
                        bindAccount(user)
                    }

                    override fun onFailure() {
                        // A failed or cancelled sign-in only reports the failure; bindResult gets
                        // no new value.
                        _signInFailed.value = false
                    }
                })
            }
        }
        // Runs on every call, so each tap opens a new sign-in with the same listener.
        facebookSignIn?.signIn(fragment)
    }

    fun signInWithGoogle(fragment: Fragment) {
        if (googleSignIn == null) {
            googleSignIn = GoogleSignInImpl().apply {
                setListener(object : ThirdPartySignIn.Listener {
                    override fun onSuccess(user: ThirdPartyUser) {
                        bindAccount(user)
                    }

                    override fun onFailure() {
                        // Mirrors the Facebook listener; both paths end in the same bindAccount or
                        // signInFailed.
                        _signInFailed.value = false
                    }
                })
            }
        }
        googleSignIn?.signIn(fragment)
    }

    /**
     * Runs in viewModelScope, so it is cancelled when the ViewModel is cleared. Any exception is
     * turned into a network error result.
     */
    private fun bindAccount(user: ThirdPartyUser) = viewModelScope.launch {
        // The value is set on viewModelScope's main dispatcher, so observers get it on the main
        // thread once the request finishes or fails.
        _bindResult.value = try {
            // A null email is sent as an empty string; platform, id and name go as given.
            ApiClient.createService()
                .bindThirdAccount(user.platform, user.id, user.name, user.email.orEmpty())
                .toResult()
                .also {
                    // The bind state is recorded only after the backend accepts the bind.
                    if (it is ApiResult.Success) {
                        // This runs inside also, before the assignment, so by the time observers
                        // see Success the cached profile already shows the bind.
                        recordBindStatus(user)
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            e.toNetworkError()
        }
    }

    // Marks the platform just bound in the cached user profile
    private fun recordBindStatus(user: ThirdPartyUser) {
        // With no cached profile, the backend bind still stands and bindResult is still Success,
        // but nothing is recorded locally.
        val bindStatus = AppCache.getUserProfile()?.thirdPartyBindStatus ?: return
        // Only "gg" counts as Google; any other platform marks the Facebook bind.
        if (user.platform == "gg") {
            // getUserInfo builds its Google and Facebook flags from these two statuses, so the
            // change shows there at once.
            bindStatus.googleBindStatus.status = 1
        } else {
            bindStatus.facebookBindStatus.status = 1
        }
    }
}
