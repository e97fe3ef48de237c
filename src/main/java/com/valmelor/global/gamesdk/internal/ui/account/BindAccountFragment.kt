/*
 * Lets the cached user bind a Google or Facebook account. A tap on an unbound provider shows its
 * loading wheel and starts sign-in in BindAccountViewModel. Activity results are forwarded back to
 * the view model, and the outcome comes back through two observed streams. Either stream hides
 * both wheels. A sign-in failure shows a generic toast, a failed bind shows the returned message,
 * and a successful bind closes the host activity and reports the bind.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.stats.BehaviorReporter
import com.valmelor.global.gamesdk.internal.ui.widget.ProgressWheel
import com.valmelor.global.gamesdk.proguard.accountui.BindAccountViewModel
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.ui.showToast

class BindAccountFragment : Fragment(R.layout.fragment_bind_account) {
    private val viewModel: BindAccountViewModel by viewModels()
    private var facebookLoadingWheel: ProgressWheel? = null
    private var googleLoadingWheel: ProgressWheel? = null

    /**
     * Sign-in is started with this fragment, so its results arrive here and must reach the view
     * model.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * The wheels belong to the view, so they are dropped with it and found again in onViewCreated.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        googleLoadingWheel = null
        facebookLoadingWheel = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.bind_thirdparty_account)
        // The screen requires a cached profile; the !! throws if none is cached.
        val account = AppCache.getUserProfile()!!
        val googleLoginBtn = view.findViewById<ImageButton>(R.id.login_with_google)
        val facebookLoginBtn = view.findViewById<ImageButton>(R.id.login_with_facebook)
        // Providers that are already bound get a disabled button, so only unbound ones can start a
        // bind.
        googleLoginBtn.isEnabled = !account.thirdPartyBindStatus.googleBindStatus.isBound()
        facebookLoginBtn.isEnabled = !account.thirdPartyBindStatus.facebookBindStatus.isBound()
        // The wheels are assigned below, but clicks only happen after onViewCreated, so the ?.
        // calls find them set.
        googleLoginBtn.setOnClickListener {
            googleLoadingWheel?.isVisible = true
            viewModel.signInWithGoogle(this@BindAccountFragment)
        }
        facebookLoginBtn.setOnClickListener {
            facebookLoadingWheel?.isVisible = true
            viewModel.signInWithFacebook(this@BindAccountFragment)
        }
        googleLoadingWheel = view.findViewById(R.id.google_login_loading)
        facebookLoadingWheel = view.findViewById<ProgressWheel>(R.id.facebook_login_loading).also {
            it?.setBarColor(Color.WHITE)
        }
        // Observing with viewLifecycleOwner ends both observers with the view.
        viewModel.signInFailed.observe(viewLifecycleOwner) {
            hideLoading()
            showToast(R.string.tp_login_error_normal)
        }
        viewModel.bindResult.observe(viewLifecycleOwner) { result ->
            hideLoading()
            when (result) {
                is ApiResult.Failure -> {
                    showToast(result.message)
                }
                is ApiResult.Success -> {
                    showToast(R.string.bind_succeed)
                    // Finishing the activity closes the whole account center, not just this
                    // screen.
                    requireActivity().finish()
                    BehaviorReporter.report(BehaviorReporter.Behavior.THIRD_PARTY_BIND)
                }
            }
        }
    }

    private fun hideLoading() {
        googleLoadingWheel?.isVisible = false
        facebookLoadingWheel?.isVisible = false
    }

    companion object {
        fun create() = BindAccountFragment()
    }
}
