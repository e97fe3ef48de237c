/*
 * Runs Facebook login for the SDK's third-party sign-in contract. signIn registers this object as
 * the login callback and requests profile and email read permissions. The host must forward
 * activity results to handleActivityResult so the callback manager can deliver the outcome. On
 * success, a Graph me-request fetches id, name, picture and email asynchronously, and the parsed
 * user or a failure is reported through the base listener; release unregisters the callback.
 */
package com.valmelor.global.gamesdk.proguard.thirdparty

import android.app.Fragment
import android.content.Intent
import android.os.Bundle
import android.util.Log
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.GraphRequest
import com.facebook.GraphResponse
import com.facebook.login.LoginManager
import com.facebook.login.LoginResult
import org.json.JSONObject

internal class FacebookSignIn : ThirdPartySignIn(), FacebookCallback<LoginResult> {
    companion object {
        private const val TAG = "FacebookSignInImpl"
    }

    /**
     * Created lazily on the first sign-in and reused until release clears it; while it is null,
     * forwarded activity results are ignored.
     */
    private var callbackManager: CallbackManager? = null

    private fun registerCallback() {
        if (callbackManager == null) {
            callbackManager = CallbackManager.Factory.create()
        }
        LoginManager.getInstance().registerCallback(callbackManager, this)
    }

    override fun signIn(fragment: Fragment) {
        registerCallback()
        LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("public_profile", "email"))
    }

    override fun signIn(fragment: androidx.fragment.app.Fragment) {
        registerCallback()
        LoginManager.getInstance().logInWithReadPermissions(fragment, listOf("public_profile", "email"))
    }

    override fun onSuccess(result: LoginResult) {
        Log.d(TAG, "Facebook login success.")
        val accessToken = result.accessToken
        // The login token alone is not reported; the user is reported only after the me-request
        // returns.
        val request = GraphRequest.newMeRequest(accessToken) { jsonObject, response ->
            handleMeResponse(jsonObject, response)
        }

        val parameters = Bundle()
        parameters.putString("fields", "id,name,picture,email")
        request.parameters = parameters
        request.executeAsync()
    }

    /**
     * id and name are required, so a missing one throws and the method returns null; email uses
     * optString and so comes back empty rather than absent when it is not granted.
     */
    private fun parseUser(jsonObject: JSONObject): ThirdPartyUser? {
        return try {
            val id = jsonObject.getString("id")
            val name = jsonObject.getString("name")
            val email = jsonObject.optString("email")
            ThirdPartyUser(id, name, email, "fb")
        } catch (e: Exception) {
            null
        }
    }

    private fun handleMeResponse(jsonObject: JSONObject?, response: GraphResponse?) {
        // A missing response, a Graph error, a missing body and an unparsable user are all
        // reported as the same generic failure.
        when {
            response == null -> notifyFailure()
            response.error != null -> notifyFailure()
            jsonObject == null -> notifyFailure()
            else -> {
                val thirdPartyUser = parseUser(jsonObject)
                if (thirdPartyUser != null) {
                    notifySuccess(thirdPartyUser)
                } else {
                    notifyFailure()
                }
            }
        }
    }

    override fun handleActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCancel() {
        Log.e(TAG, "Facebook login canceled. The user canceled authorization.")
        notifyFailure()
    }

    override fun onError(error: FacebookException) {
        Log.e(TAG, "Facebook login error.", error)
        notifyFailure()
    }

    override fun release() {
        callbackManager?.let { LoginManager.getInstance().unregisterCallback(it) }
        callbackManager = null
    }
}
