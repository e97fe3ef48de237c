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
 * outcome is published through LoginResult.
 */
class LoginViewModel : ViewModel() {
    private var thirdPartyHelper: GoogleSignInImpl? = null
    private var accountHelper: FacebookSignIn? = null

    private val loadingState = SingleLiveEvent<Boolean>()
    private val loginResult = SingleLiveEvent<ApiResult<*>>()

    val LoginResult: LiveData<ApiResult<*>> get() = loginResult

    val LoadingState: LiveData<Boolean> get() = loadingState

    /**
     * Every result goes to both helpers; a helper that was never created is skipped.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        thirdPartyHelper?.handleActivityResult(requestCode, resultCode, data)
        accountHelper?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * The helper and its listener are created once and reused; only signIn runs again on later
     * calls.
     */
    fun initAccountHelper(fragment: Fragment){
        if (accountHelper == null) {
            accountHelper = FacebookSignIn().apply {
                setListener(object : ThirdPartySignIn.Listener {
                    override fun onSuccess(user: ThirdPartyUser) {
                        launchLogin(user)
                    }

                    override fun onFailure() {
                        // A failed or cancelled sign-in only clears loading; LoginResult gets no
                        // new value.
                        loadingState.value = false
                    }
                })
            }
        }
        accountHelper?.signIn(fragment)
    }

    fun initThirdPartyHelper(fragment: Fragment) {
        if (thirdPartyHelper == null) {
            thirdPartyHelper = GoogleSignInImpl().apply {
                setListener(object : ThirdPartySignIn.Listener {
                    override fun onSuccess(user: ThirdPartyUser) {
                        launchLogin(user)
                    }

                    override fun onFailure() {
                        loadingState.value = false
                    }
                })
            }
        }
        thirdPartyHelper?.signIn(fragment)
    }

    /**
     * Runs in viewModelScope, so it is cancelled when the ViewModel is cleared. Any exception is
     * turned into a network error result.
     */
    private fun launchLogin(user: ThirdPartyUser) = viewModelScope.launch {
        loginResult.value = try {
            ApiClient.createService()
                .bindThirdAccount(user.platform, user.id, user.name, user.email.orEmpty())
                .toResult()
                .also {
                    // The bind state is recorded only after the backend accepts the bind.
                    if (it is ApiResult.Success) {
                        recordLoginChannel(user)
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            e.toNetworkError()
        }
    }

    // Marks the platform used for this login in the cached user profile
    private fun recordLoginChannel(user: ThirdPartyUser) {
        val bindStatus = AppCache.getUserProfile()?.thirdPartyBindStatus ?: return
        // Only "gg" counts as Google; any other platform marks the Facebook bind.
        if (user.platform == "gg") {
            bindStatus.googleBindStatus.status = 1
        } else {
            bindStatus.facebookBindStatus.status = 1
        }
    }
}
