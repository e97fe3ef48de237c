/*
 * Offers sign-in through Google or Facebook, or a switch to account login. Tapping a third-party
 * button shows that button's progress wheel and starts sign-in through the fragment-scoped
 * ThirdPartyLoginViewModel, and activity results are passed back to that view model. When its
 * failure or result LiveData emits, both wheels are hidden, and then either a toast is shown or a
 * LoginSuccessEvent is posted to the activity-scoped LoginEventViewModel. Wheel references exist
 * only between onViewCreated and onDestroyView.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.stats.BehaviorReporter
import com.valmelor.global.gamesdk.internal.ui.widget.ProgressWheel
import com.valmelor.global.gamesdk.proguard.login2.ThirdPartyLoginViewModel
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.ui.showToast

class SelectLoginModeFragment : Fragment(R.layout.fragment_select_login_mode) {
    /**
     * Scoped to the host activity, so any observer of this view model in the same activity sees
     * the events posted here.
     */
    private val loginViewModel: LoginEventViewModel by activityViewModels()
    /**
     * Scoped to this fragment alone, so its sign-in state is not shared with other fragments.
     */
    private val thirdPartyViewModel: ThirdPartyLoginViewModel by viewModels()
    /**
     * Nullable because the views exist only while this fragment has a view; onViewCreated sets
     * these and onDestroyView clears them.
     */
    private var googleWheel: ProgressWheel? = null
    private var facebookWheel: ProgressWheel? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Observing with viewLifecycleOwner stops delivery once the view is destroyed.
        thirdPartyViewModel.getSignInFailed().observe(viewLifecycleOwner) {
            hideLoadingWheels()
            showToast(R.string.tp_login_error_normal)
        }
        thirdPartyViewModel.getLoginResult().observe(viewLifecycleOwner) {
            hideLoadingWheels()
            when (it) {
                is ApiResult.Success -> {
                    // A Success that carries null data throws a NullPointerException here.
                    val platform = it.data!!.platform
                    val user = it.data!!.userProfile
                    loginViewModel.postSuccess(
                        LoginSuccessEvent(
                            user,
                            user.isNewUser,
                            platformDisplayName(platform),
                            true
                        )
                    )
                    BehaviorReporter.report(BehaviorReporter.Behavior.THIRD_PARTY_LOGIN)
                }
                is ApiResult.Failure -> showToast(it.message)
            }
        }
    }

    private fun hideLoadingWheels() {
        googleWheel?.isVisible = false
        facebookWheel?.isVisible = false
    }

    /**
     * Maps short platform codes to display names; for example "fb" gives "Facebook", and any other
     * code, including an empty one, gives "Unknown".
     */
    private fun platformDisplayName(platform: String): String = when (platform) {
        "gg" -> "Goolge"
        "fb" -> "Facebook"
        else -> "Unknown"
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Lets the view model finish a sign-in that was started with this fragment as the caller.
        thirdPartyViewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the view references so the fragment does not hold destroyed views; the null-safe
        // calls elsewhere then do nothing.
        googleWheel = null
        facebookWheel = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The listener reads googleWheel when the button is clicked, so assigning the wheel a few
        // lines below still works; if the button is missing, no listener is set.
        view.findViewById<ImageButton>(R.id.login_with_google)?.setOnClickListener {
            googleWheel?.isVisible = true
            thirdPartyViewModel.loginWithGoogle(this)
        }
        googleWheel = view.findViewById(R.id.google_login_loading)
        view.findViewById<ImageButton>(R.id.login_with_facebook)?.setOnClickListener {
            facebookWheel?.isVisible = true
            thirdPartyViewModel.loginWithFacebook(this)
        }
        facebookWheel = view.findViewById(R.id.facebook_login_loading)
        facebookWheel?.setBarColor(Color.WHITE)
        // Unlike the image buttons, this lookup has no null-safe call, so a layout without this
        // view throws here.
        val loginByAccount = view.findViewById<View>(R.id.login_with_account)
        loginByAccount.setOnClickListener {
            loginViewModel.dismiss()
        }
    }

    companion object {
        fun newInstance(): SelectLoginModeFragment {
            return SelectLoginModeFragment()
        }
    }
}
