/*
 * Lets the user bind a Google or Facebook account to the cached profile. A click shows that
 * provider's spinner and asks the view model to start sign-in with this fragment. Activity results
 * are passed back to the view model, which reports either a sign-in failure or a bind result
 * through LiveData observed here. Either outcome hides both spinners; a successful bind closes the
 * activity and records a bind event.
 */
package com.valmelor.global.gamesdk.proguard.accountui

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.View
import android.widget.ImageButton
import androidx.fragment.app.Fragment
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.widget.ProgressWheel
import com.valmelor.global.gamesdk.proguard.analytics.BehaviorLauncher
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.ui.showToast

internal class BindAccountFragment : Fragment(R.layout.fragment_bind_account) {
    private val viewModel: BindAccountViewModel by viewModels()
    /**
     * Held only while the view exists and cleared in onDestroyView, so the fragment keeps no stale
     * view references.
     */
    private var googleProgress: ProgressWheel? = null
    private var facebookProgress: ProgressWheel? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Third-party sign-in flows are started with this fragment, so their results arrive here
        // and must be forwarded for the view model to finish the flow.
        viewModel.onActivityResult(requestCode, resultCode, data)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        googleProgress = null
        facebookProgress = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.bind_thirdparty_account)

        // Assumes a profile is cached before this screen opens; a missing one throws here.
        val cachedProfile = AppCache.getUserProfile()!!
        val googleLoginView = view.findViewById<ImageButton>(R.id.login_with_google)
        val facebookLoginView = view.findViewById<ImageButton>(R.id.login_with_facebook)

        // A provider that is already bound gets a disabled button.
        googleLoginView.isEnabled = !cachedProfile.thirdPartyBindStatus.googleBindStatus.isBound()
        facebookLoginView.isEnabled = !cachedProfile.thirdPartyBindStatus.facebookBindStatus.isBound()

        googleLoginView.setOnClickListener {
            googleProgress?.visibility = View.VISIBLE
            viewModel.signInWithGoogle(this)
        }
        facebookLoginView.setOnClickListener {
            facebookProgress?.visibility = View.VISIBLE
            viewModel.signInWithFacebook(this)
        }
        // Spinners are looked up after the listeners are set, which works because the listeners
        // read these fields only when clicked.
        googleProgress = view.findViewById(R.id.google_login_loading)
        facebookProgress = view.findViewById<ProgressWheel>(R.id.facebook_login_loading)?.apply {
            setBarColor(Color.WHITE)
        }

        // Emitted when the third-party sign-in fails
        viewModel.signInFailed.observe(viewLifecycleOwner) {
            googleProgress?.visibility = View.GONE
            facebookProgress?.visibility = View.GONE
            showToast(R.string.tp_login_error_normal)
        }
        viewModel.bindResult.observe(viewLifecycleOwner) {
            googleProgress?.visibility = View.GONE
            facebookProgress?.visibility = View.GONE

            when (it) {
                is ApiResult.Failure -> {
                    showToast(it.message)
                }
                is ApiResult.Success -> {
                    showToast(R.string.bind_succeed)
                    requireActivity().finish()
                    BehaviorLauncher.launch(BehaviorLauncher.Behavior.THIRD_PARTY_BIND)
                }
            }
        }
    }

    companion object {
        fun newInstance(): BindAccountFragment {
            return BindAccountFragment()
        }
    }
}
