/*
 * Handles third-party sign-in for a login screen: a Google or Facebook client is created on first
 * use and signs the user in through the given fragment. On success, the returned user is exchanged
 * with the game backend through thirdLogin. The host passes activity results through
 * onActivityResult so the clients can finish their flow. Outcomes reach observers through two
 * LiveData streams: signInFailed for a provider failure, and loginResult for the backend call.
 */
package com.valmelor.global.gamesdk.proguard.login2

import android.app.Application
import android.content.Intent
import android.util.Log
import androidx.fragment.app.Fragment
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.internal.ui.SingleLiveEvent
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.toNetworkError
import com.valmelor.global.gamesdk.proguard.network.toResult
import com.valmelor.global.gamesdk.proguard.thirdparty.FacebookSignIn
import com.valmelor.global.gamesdk.proguard.thirdparty.GoogleSignInImpl
import com.valmelor.global.gamesdk.proguard.thirdparty.ThirdPartySignIn
import com.valmelor.global.gamesdk.proguard.thirdparty.ThirdPartyUser
import kotlinx.coroutines.launch

internal class ThirdPartyLoginViewModel(application: Application) : AndroidViewModel(application) {

    companion object {

        private const val TAG = "ThirdPartyLoginViewMode"
    }

    /**
     * Set to true only from a provider listener's onFailure; backend and network errors arrive
     * through loginResult instead.
     */
    private val signInFailed: MutableLiveData<Boolean> = SingleLiveEvent()

    /**
     * Written only by launchLogin, with either a success tagged with the provider's platform or
     * the failure from the backend call.
     */
    private val loginResult: MutableLiveData<ApiResult<UserProfileWrapper>> = SingleLiveEvent()

    private var googleLogin: GoogleSignInImpl? = null
    private var facebookLogin: FacebookSignIn? = null

    fun getSignInFailed(): LiveData<Boolean> {
        return signInFailed
    }

    fun getLoginResult(): LiveData<ApiResult<UserProfileWrapper>> {
        return loginResult
    }

    /**
     * The client and its listener are built only while facebookLogin is null, so later calls reuse
     * the same instance and listener; the non-null assertion below holds because that branch has
     * just assigned it.
     */
    fun loginWithFacebook(fragment: Fragment) {
        facebookLogin ?: kotlin.run {
            facebookLogin = FacebookSignIn().apply {
                setListener(object : ThirdPartySignIn.Listener {

                    override fun onFailure() {
                        Log.e(TAG, "Facebook sign in failed.")
                        signInFailed.value = true
                    }

                    override fun onSuccess(user: ThirdPartyUser) {
                        Log.d(TAG, "Facebook sign in success. user=$user")
                        launchLogin(user)
                    }
                })
            }
        }
        facebookLogin!!.signIn(fragment)
    }

    /**
     * Same flow as loginWithFacebook, with its own cached Google client.
     */
    fun loginWithGoogle(fragment: Fragment) {
        googleLogin ?: kotlin.run {
            googleLogin = GoogleSignInImpl().apply {
                setListener(object : ThirdPartySignIn.Listener {

                    override fun onFailure() {
                        Log.e(TAG, "Google sign in failed.")
                        signInFailed.value = true
                    }

                    override fun onSuccess(user: ThirdPartyUser) {
                        Log.d(TAG, "Google sign in success. user=$user")
                        launchLogin(user)
                    }
                })
            }
        }
        googleLogin!!.signIn(fragment)
    }

    /**
     * Every result is handed to each client that exists; a client not yet created by a login call
     * receives nothing.
     */
    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        googleLogin?.handleActivityResult(requestCode, resultCode, data)
        facebookLogin?.handleActivityResult(requestCode, resultCode, data)
    }

    /**
     * Runs in viewModelScope, so the request is cancelled when the view model is cleared, and the
     * value is set on the main dispatcher. A null email is sent as an empty string. A success is
     * rewrapped with user.platform, and a failure passes through unchanged. Any exception,
     * including one from result.data being null on a success, becomes the posted value through
     * toNetworkError.
     */
    private fun launchLogin(user: ThirdPartyUser) = viewModelScope.launch {
        loginResult.value = try {
            ApiClient.createService()
                .thirdLogin(
                    user.id,
                    user.name,
                    user.email.orEmpty(),
                    user.platform
                )
                .toResult().let { result ->
                    when (result) {
                        is ApiResult.Success -> ApiResult.Success(
                            UserProfileWrapper(
                                user.platform,
                                result.data!!
                            )
                        )

                        is ApiResult.Failure -> result
                    }
                }
        } catch (e: Exception) {
            e.printStackTrace()
            e.toNetworkError()
        }
    }

    /**
     * The Google client is released and the Facebook one cancelled before both references are
     * dropped.
     */
    override fun onCleared() {
        googleLogin?.release()
        googleLogin = null
        facebookLogin?.onCancel()
        facebookLogin = null
    }
}
