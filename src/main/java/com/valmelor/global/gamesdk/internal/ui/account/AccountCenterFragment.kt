/*
 * Main account center screen with three actions. The bind button asks the host activity to show
 * the bind screen, while switching account and opening messenger go to the SDK singleton and then
 * close the host.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.os.Bundle
import android.view.View
import androidx.fragment.app.Fragment
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdkImpl

class AccountCenterFragment : Fragment(R.layout.fragment_account_center) {
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        requireActivity().setTitle(R.string.account_center)
        view.findViewById<View>(R.id.bind_account).setOnClickListener {
            val activity = this@AccountCenterFragment.requireActivity()
            // Under any other host the bind button does nothing.
            if (activity is AccountCenterActivity) {
                activity.showBindAccountFragment()
            }
        }
        view.findViewById<View>(R.id.switch_account).setOnClickListener {
            GameSdkImpl.getInstance().switchAccount()
            // Finishing the host leaves the account center once the SDK call returns.
            requireActivity().finish()
        }
        view.findViewById<View>(R.id.open_messenger).setOnClickListener {
            GameSdkImpl.getInstance().openMessenger()
            requireActivity().finish()
        }
    }

    companion object {
        fun create() = AccountCenterFragment()
    }
}
