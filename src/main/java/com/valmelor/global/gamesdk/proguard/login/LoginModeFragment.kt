/*
 * Shows the login-mode screen with Google, Facebook and account buttons. A Google or Facebook tap
 * shows that button's spinner and hands off to ThirdPartyLoginViewModel, which lives only as long
 * as this fragment. Its sign-in failure and login results hide both spinners and then either show
 * a toast or post a LoginSuccessEvent to the activity-scoped LoginModeViewModel. The account
 * button only asks the shared view model to show account login. onActivityResult passes sign-in
 * results on to the third-party view model, which is how that flow gets its result.
 */
package com.valmelor.global.gamesdk.proguard.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.widget.ProgressWheel
import com.valmelor.global.gamesdk.proguard.analytics.BehaviorLauncher
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.login2.ThirdPartyLoginViewModel
import com.valmelor.global.gamesdk.proguard.ui.showToast

internal class LoginModeFragment : Fragment(R.layout.fragment_select_login_mode) {
    companion object {
        fun createFragment(): LoginModeFragment {
            return LoginModeFragment()
        }
    }

    /**
     * Shared with the host activity, so events posted here reach observers outside this fragment.
     */
    private val viewModel: LoginModeViewModel by activityViewModels()

    private val thirdPartyViewModel: ThirdPartyLoginViewModel by viewModels()

    /**
     * Views are held only while the fragment has a view: they are set in onViewCreated and cleared
     * in onDestroyView.
     */
    private var googleLoading: ProgressWheel? = null
    private var facebookLoading: ProgressWheel? = null

    /**
     * Turns the platform code into the registerMethod label of the event; null or any other code
     * gives "Unknown".
     */
    private fun toPlatformDisplayName(platform: String?): String {
        return when (platform) {
            "gg" -> "Goolge"
            "fb" -> "Facebook"
            else -> "Unknown"
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Observing with viewLifecycleOwner removes these observers when the view is destroyed.
        thirdPartyViewModel.getSignInFailed().observe(viewLifecycleOwner) {
            hideLoading()
            showToast(R.string.tp_login_error_normal)
        }

        thirdPartyViewModel.getLoginResult().observe(viewLifecycleOwner) { result ->
            hideLoading()
            when(result) {
                is ApiResult.Failure -> {
                    showToast(result.message)
                }

                is ApiResult.Success -> {
                    // The !! throws if a Success result carries null data.
                    val platformName = result.data!!.platform
                    val userProfile = result.data!!.userProfile
                    val registerMethod = toPlatformDisplayName(platformName)
                    // The last argument marks this as a third-party login, and the new-user flag
                    // comes from the returned profile.
                    viewModel.postLoginEvent(LoginSuccessEvent(userProfile, userProfile.isNewUser, registerMethod, true))
                    BehaviorLauncher.launch(BehaviorLauncher.Behavior.THIRD_PARTY_LOGIN)
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding, the third-party view model would not receive the sign-in
        // result.
        thirdPartyViewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()

        googleLoading = null
        facebookLoading = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val googleButton = view.findViewById<ImageButton>(R.id.login_with_google)
        googleButton?.setOnClickListener { onGoogleClick(it) }
        googleLoading = view.findViewById(R.id.google_login_loading)

        val facebookButton = view.findViewById<ImageButton>(R.id.login_with_facebook)
        facebookButton?.setOnClickListener { onFacebookClick(it) }
        // The Facebook spinner bar is drawn in white.
        facebookLoading = view.findViewById<ProgressWheel>(R.id.facebook_login_loading)?.apply {
            setBarColor(Color.WHITE)
        }

        val accountButton = view.findViewById<View>(R.id.login_with_account)
        accountButton.setOnClickListener { onAccountClick(it) }
    }

    private fun onGoogleClick(view: View) {
        googleLoading?.visibility = View.VISIBLE
        thirdPartyViewModel.loginWithGoogle(this)
    }

    private fun onFacebookClick(view: View) {
        facebookLoading?.visibility = View.VISIBLE
        thirdPartyViewModel.loginWithFacebook(this)
    }

    private fun onAccountClick(view: View) {
        viewModel.showAccountLogin()
    }

    private fun hideLoading() {
        // Both spinners are hidden whichever one was shown.
        googleLoading?.visibility = View.GONE
        facebookLoading?.visibility = View.GONE
    }
}
