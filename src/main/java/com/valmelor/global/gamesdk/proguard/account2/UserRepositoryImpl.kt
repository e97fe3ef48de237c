/*
 * Keeps a login token in local storage and uses it to restore the user's profile from the server.
 * loadProfile reads the stored token and sends it to checkLogin, or calls firstLogin when no token
 * is stored. On success, it stores the returned token through saveProfile before calling back.
 * Both methods start GlobalScope coroutines, so neither blocks its caller.
 */
package com.valmelor.global.gamesdk.proguard.account2

import android.content.Context
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.toNetworkError
import com.valmelor.global.gamesdk.proguard.network.toResult
import com.valmelor.global.gamesdk.proguard.account.LocalUserRepository
import com.valmelor.global.gamesdk.proguard.account.TokenEntry
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

class UserRepositoryImpl(private val context: Context) : UserRepository {
    override fun saveProfile(userProfile: UserProfile) {
        // The coroutine runs on Dispatchers.Default and is tied to no lifecycle, so the insert may
        // finish after this method returns.
        GlobalScope.launch {
            // Only userId, token and username are kept; the other profile fields are not stored.
            val tokenEntry = TokenEntry(userProfile.userId, userProfile.token, userProfile.username)
            LocalUserRepository.getInstance(context).insertToken(tokenEntry)
        }
    }

    override fun loadProfile(failed: () -> Unit, success: (UserProfile) -> Unit) {
        // The coroutine starts on the main thread, so failed and success are invoked there too.
        GlobalScope.launch(Dispatchers.Main) {
            val localUserRepository = LocalUserRepository.getInstance(context)
            val tokenEntry = localUserRepository.getToken()
            val networkResult = try {
                // With a stored entry, its uid and token go to checkLogin; with none, firstLogin
                // is requested instead.
                if (tokenEntry != null) {
                    loginWithCredentials(tokenEntry.uid, tokenEntry.token)
                } else {
                    fetchProfile()
                }
            } catch (exception: Exception) {
                exception.printStackTrace()
                exception.toNetworkError()
            }
            if (networkResult is ApiResult.Failure) {
                // Error code 1037 discards the locally stored tokens
                if (networkResult.code == 1037) {
                    localUserRepository.clearAll()
                }
                failed()
            } else if (networkResult is ApiResult.Success) {
                val data = networkResult.data!!
                // The fresh token is saved before success runs, but the insert runs in its own
                // coroutine and may still be pending when success is called.
                saveProfile(data)
                success(data)
            }
        }
    }

    private suspend fun loginWithCredentials(userId: String, token: String): ApiResult<UserProfile> {
        return ApiClient.createService().checkLogin(userId, token).toResult()
    }

    private suspend fun fetchProfile(): ApiResult<UserProfile> {
        return ApiClient.createService().firstLogin().toResult()
    }
}
