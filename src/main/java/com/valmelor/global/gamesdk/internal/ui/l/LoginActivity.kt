package com.valmelor.global.gamesdk.internal.ui.l

import android.content.Context
import android.content.Intent
import android.os.Bundle
import androidx.activity.viewModels
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Observer
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdkImpl
import com.valmelor.global.gamesdk.proguard.login.AccountLoginFragment
import com.valmelor.global.gamesdk.proguard.login.LoginModeFragment
import com.valmelor.global.gamesdk.proguard.login.LoginModeViewModel
import com.valmelor.global.gamesdk.proguard.login.LoginSuccessEvent
import com.valmelor.global.gamesdk.proguard.ui.replaceFragment
import com.valmelor.global.gamesdk.proguard.util.Logger

class LoginActivity : FragmentActivity() {

    private val loginViewModel: LoginModeViewModel by viewModels()

    /**
     * The profile is handed on before finish. In this class, finish is called only here.
     */
    private fun onLoginSuccess(event: LoginSuccessEvent) {
        GameSdkImpl.getInstance().onLoginSuccess(event.userProfile)
        finish()
    }

    // The first login page cannot be left with the back key
    override fun onBackPressed() {
        // With a page pushed, back pops it and returns to the mode page. On the first page, back
        // does nothing, so only a login success closes the screen.
        if (supportFragmentManager.backStackEntryCount > 0) {
            super.onBackPressed()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)

        // A recreated activity gets its pages and back stack back from the fragment manager.
        if (savedInstanceState == null) replaceFragment(CONTAINER_ID, LoginModeFragment.createFragment())

        // Each account-login request pushes the account login page onto the back stack, so back
        // can return to the mode page.
        loginViewModel.getAccountLogin().observe(this, Observer {
            replaceFragment(CONTAINER_ID, AccountLoginFragment.newInstance(), true)
        })

        loginViewModel.getLoginEvent().observe(this, Observer {
            Logger.debug("Login success : " + it)
            // Report success
            onLoginSuccess(it)
        })
    }

    companion object {

        private val CONTAINER_ID = R.id.container

        fun start(context: Context) {
            val intent = Intent(context, LoginActivity::class.java)
            // Needed when context is not an Activity; otherwise startActivity throws.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
