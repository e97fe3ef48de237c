/*
 * Holds two LiveData streams for the login screen: the result of a password login and the list of
 * locally saved accounts. login runs the network call in viewModelScope and turns either the
 * response or any thrown exception into an ApiResult. loadAccounts reads the saved accounts after
 * a short wait. Both jobs end when the view model is cleared.
 */
package com.valmelor.global.gamesdk.proguard.login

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

internal class AccountViewModel(application: Application) : AndroidViewModel(application) {

    private val accounts: MutableLiveData<List<AccountEntry>> = MutableLiveData()
    private val loginResult: MutableLiveData<ApiResult<UserProfile>> = SingleLiveEvent()

    fun getAccounts(): LiveData<List<AccountEntry>> {
        return accounts
    }

    fun getLoginResult(): LiveData<ApiResult<UserProfile>> {
        return loginResult
    }

    fun login(account: String, password: String) = viewModelScope.launch {
        // viewModelScope dispatches on the main thread, so assigning value directly here is
        // allowed.
        loginResult.value = try {
            ApiClient.createService().login(account, password).toResult()
        } catch (e: Exception) {
            e.printStackTrace()
            e.toNetworkError()
        }
    }

    fun loadAccounts() = viewModelScope.launch {
        // If the scope is cancelled during this 200 ms wait, the accounts are never read.
        delay(200)
        accounts.value = LocalUserRepository.getInstance(getApplication()).getAllAccounts()
    }
}
