/*
 * Supplies the login fragment with saved accounts and login results. Both operations run in
 * viewModelScope and publish through LiveData when they finish. loadAccounts reads every account
 * from LocalUserRepository, and login calls the API service. login turns either the response or a
 * thrown exception into an ApiResult for the single-event holder.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.internal.ui.SingleLiveEvent
import com.valmelor.global.gamesdk.proguard.account.AccountEntry
import com.valmelor.global.gamesdk.proguard.account.LocalUserRepository
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import com.valmelor.global.gamesdk.proguard.network.ApiClient
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.network.toNetworkError
import com.valmelor.global.gamesdk.proguard.network.toResult
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val accountsLiveData = MutableLiveData<List<AccountEntry>>()
    private val loginResultLiveData = SingleLiveEvent<ApiResult<UserProfile>>()

    /**
     * Each call launches a new load. The returned Job lets a caller cancel it or wait for it.
     */
    fun loadAccounts(): Job {
        return viewModelScope.launch {
            // Waits 200 ms before reading the repository.
            delay(200)
            val accountStore = LocalUserRepository.getInstance(getApplication())
            accountsLiveData.value = accountStore.getAllAccounts()
        }
    }

    fun getAccounts(): LiveData<List<AccountEntry>> {
        return accountsLiveData
    }

    fun getLoginResult(): LiveData<ApiResult<UserProfile>> {
        return loginResultLiveData
    }

    fun login(account: String, password: String): Job {
        return viewModelScope.launch {
            val result = try {
                val response = ApiClient.createService().login(account, password)
                response.toResult()
            } catch (e: Exception) {
                e.printStackTrace()
                e.toNetworkError()
            }
            // viewModelScope runs on the main dispatcher, so setting value directly is allowed
            // here.
            loginResultLiveData.value = result
        }
    }
}
