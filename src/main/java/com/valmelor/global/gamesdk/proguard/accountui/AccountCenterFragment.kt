/*
 * Shows the account center screen and routes its three buttons. Binding opens the bind-account
 * fragment inside the hosting activity, while switching account or opening the messenger hands off
 * to the SDK singleton and then closes the activity.
 */
package com.valmelor.global.gamesdk.proguard.accountui

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdkImpl
import com.valmelor.global.gamesdk.internal.ui.a.AccountCenterActivity

internal class AccountCenterFragment : Fragment(R.layout.fragment_account_center) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.account_center)
        // If the host is not an AccountCenterActivity, the cast yields null and the click does
        // nothing.
        view.findViewById<View>(R.id.bind_account).setOnClickListener {
            (requireActivity() as? AccountCenterActivity)?.showBindAccountFragment()
        }
        view.findViewById<View>(R.id.switch_account).setOnClickListener {
            GameSdkImpl.getInstance().switchAccount()
            requireActivity().finish()
        }
        view.findViewById<View>(R.id.open_messenger).setOnClickListener {
            GameSdkImpl.getInstance().openMessenger()
            requireActivity().finish()
        }
    }

    companion object {
        fun newInstance(): AccountCenterFragment {
            return AccountCenterFragment()
        }
    }
}
