/*
 * Signs out of Google and then Facebook. The Google task's result is read at once and any
 * exception from it is ignored, so the Facebook logout still runs.
 */
package com.valmelor.global.gamesdk.proguard.thirdparty

import android.content.Context
import com.facebook.login.LoginManager
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions

internal object ThirdPartySignOut {

    @JvmStatic
    fun signOut(context: Context) {
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .build()

        try {
            GoogleSignIn.getClient(context, options)
                    .signOut()
                    .result
        } catch (e: Exception) {
        }

        LoginManager.getInstance().logOut()
    }
}
