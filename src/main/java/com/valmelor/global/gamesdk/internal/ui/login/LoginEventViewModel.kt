/*
 * Carries login outcomes at activity scope. postSuccess and dismiss write into SingleLiveEvent
 * holders, and each holder is exposed only as read-only LiveData for observers.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData
import com.valmelor.global.gamesdk.internal.ui.SingleLiveEvent

internal class LoginEventViewModel(
    application: Application
) : AndroidViewModel(application) {

    private val _successEvents = SingleLiveEvent<LoginSuccessEvent>()

    val successEvents: LiveData<LoginSuccessEvent> = _successEvents

    fun postSuccess(loginSuccessEvent: LoginSuccessEvent) {
        _successEvents.value = loginSuccessEvent
    }

    private val _dismissLiveData = SingleLiveEvent<Boolean>()

    val dismissLiveData: LiveData<Boolean> = _dismissLiveData

    fun dismiss() {
        _dismissLiveData.value = true
    }
}
