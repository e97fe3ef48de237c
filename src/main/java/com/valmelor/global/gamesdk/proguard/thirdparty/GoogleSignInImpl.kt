/*
 * Runs Google sign-in for a fragment and turns its activity result into either a ThirdPartyUser
 * tagged "gg" or a failure. signIn starts Google's sign-in screen with request code 222. The host
 * must pass the result to handleActivityResult, which reads the account and calls notifySuccess or
 * notifyFailure on the listener set through ThirdPartySignIn.
 */
package com.valmelor.global.gamesdk.proguard.thirdparty

import android.app.Fragment
import android.content.Context
import android.content.Intent
import com.google.android.gms.auth.api.signin.GoogleSignIn
import com.google.android.gms.auth.api.signin.GoogleSignInOptions
import com.google.android.gms.common.api.ApiException

internal class GoogleSignInImpl : ThirdPartySignIn() {
    companion object {
        /**
         * handleActivityResult reacts only to this code, so it must differ from the other request
         * codes the same fragment uses.
         */
        private const val REQUEST_CODE_SIGN_IN = 222
    }

    private fun createSignInIntent(context: Context): Intent {
        // Asking for id, email and profile is what fills the account's id, email and displayName
        // read below.
        val options = GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestId()
                .requestEmail()
                .requestProfile()
                .build()
        return GoogleSignIn.getClient(context, options).signInIntent
    }

    /**
     * Both overloads start the same intent. They differ only in how the Context is obtained from
     * each fragment type.
     */
    override fun signIn(fragment: Fragment) {
        fragment.startActivityForResult(createSignInIntent(fragment.activity), REQUEST_CODE_SIGN_IN)
    }

    override fun signIn(fragment: androidx.fragment.app.Fragment) {
        fragment.startActivityForResult(createSignInIntent(fragment.requireContext()), REQUEST_CODE_SIGN_IN)
    }

    /**
     * Results with any other request code are ignored, so no listener callback fires for them.
     */
    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        when (requestCode) {
            REQUEST_CODE_SIGN_IN -> {
                try {
                    // getResult throws ApiException when sign-in did not succeed, which includes
                    // user cancellation. The catch below turns that into notifyFailure.
                    val account = GoogleSignIn.getSignedInAccountFromIntent(data)
                        .getResult(ApiException::class.java)
                    // A null account goes to notifyFailure through the elvis; email is passed on
                    // even when null.
                    account?.run {
                        // If id or displayName is null, the !! throws. The catch then reports a
                        // failure instead of a user with missing fields.
                        notifySuccess(ThirdPartyUser(id!!, displayName!!, email, "gg"))
                    } ?: notifyFailure()
                } catch (e: Exception) {
                    e.printStackTrace()
                    notifyFailure()
                }
            }
        }
    }
}
