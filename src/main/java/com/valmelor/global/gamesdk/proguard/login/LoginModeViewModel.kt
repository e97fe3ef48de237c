package com.valmelor.global.gamesdk.proguard.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.valmelor.global.gamesdk.internal.ui.SingleLiveEvent

/**
 * LoginModeFragment gets this with activityViewModels, so its login events and account-login
 * requests are shared through the host activity.
 */
internal class LoginModeViewModel(application: Application) : AndroidViewModel(application) {

    private val accountLogin = SingleLiveEvent<Boolean>()
    private val loginEvent = SingleLiveEvent<LoginSuccessEvent>()

    fun getLoginEvent(): LiveData<LoginSuccessEvent> {
        return loginEvent
    }

    fun postLoginEvent(event: LoginSuccessEvent) {
        loginEvent.value = event
    }

    fun getAccountLogin(): LiveData<Boolean> {
        return accountLogin
    }

    fun showAccountLogin() {
        accountLogin.value = true
    }
}
