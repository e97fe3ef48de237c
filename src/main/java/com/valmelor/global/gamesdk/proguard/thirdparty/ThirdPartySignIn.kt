/*
 * Base for third-party sign-in providers: subclasses start login from either fragment type,
 * consume forwarded activity results and report outcomes through one optional listener.
 */
package com.valmelor.global.gamesdk.proguard.thirdparty

import android.app.Fragment
import android.content.Intent

internal abstract class ThirdPartySignIn {

    interface Listener {
        fun onSuccess(user: ThirdPartyUser)
        fun onFailure()
    }

    /**
     * A later setListener replaces this listener; when none is set, notifications are dropped.
     */
    private var listener: Listener? = null

    fun setListener(listener: Listener) {
        this.listener = listener
    }

    protected fun notifySuccess(user: ThirdPartyUser) {
        listener?.onSuccess(user)
    }

    protected fun notifyFailure() {
        listener?.onFailure()
    }

    abstract fun signIn(fragment: Fragment)

    abstract fun signIn(fragment: androidx.fragment.app.Fragment)

    abstract fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    open fun release() {
        listener = null
    }
}
