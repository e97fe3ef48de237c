package com.valmelor.global.gamesdk.internal.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import com.valmelor.global.gamesdk.proguard.net.ApiClientHolder
import com.valmelor.global.gamesdk.proguard.net.ErrorResultMapper
import com.valmelor.global.gamesdk.proguard.net.LoginResult
import com.valmelor.global.gamesdk.proguard.net.ResultMapper
import com.valmelor.global.gamesdk.proguard.user.ThirdPartyAccount
import com.valmelor.global.gamesdk.proguard.store.Account
import com.valmelor.global.gamesdk.proguard.store.AccountStore
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal class LoginViewModel(application: Application) : AndroidViewModel(application) {

    private val accountsLiveData = MutableLiveData<List<Account>>()
    private val loginResultLiveData = MutableLiveData<LoginResult<ThirdPartyAccount>>()

    fun loadAccounts(): Job {
        return viewModelScope.launch {
            // Reads the store only after a 200 ms wait.
            delay(200)
            val accountStore = AccountStore.getInstance(getApplication())
            // viewModelScope runs on the main thread, so setting value directly is allowed.
            accountsLiveData.value = accountStore.getAccounts()
        }
    }

    fun getAccounts(): LiveData<List<Account>> {
        return accountsLiveData
    }

    fun getLoginResult(): LiveData<LoginResult<ThirdPartyAccount>> {
        return loginResultLiveData
    }

    fun login(account: String, password: String): Job {
        return viewModelScope.launch {
            // Any Exception becomes a failure result, so the fragment still gets a result and
            // stops loading.
            val result = try {
                val response = ApiClientHolder.adApiHolder.login(account, password)
                ResultMapper.map(response)
            } catch (e: Exception) {
                e.printStackTrace()
                ErrorResultMapper.map(e)
            }
            loginResultLiveData.value = result
        }
    }
}
