/*
 * Runs the account-and-password login screen, prefilled from saved accounts that AccountViewModel
 * holds. onViewCreated binds views and registers observers on the account list and login result,
 * then calls loadAccounts. The drop-down opens a popup of saved accounts with the typed name moved
 * to the top. Login checks both fields, shows the button's loading state, and then either reports
 * success to the activity-scoped LoginModeViewModel or shows the failure message.
 */
package com.valmelor.global.gamesdk.proguard.login

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.widget.LoadingButton
import com.valmelor.global.gamesdk.proguard.account.AccountEntry
import com.valmelor.global.gamesdk.proguard.model.UserProfile
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.ui.showToast
import com.valmelor.global.gamesdk.proguard.util.DimensionUtils

class AccountLoginFragment : Fragment(R.layout.fragment_account_login) {
    private var accountEdit: EditText? = null
    private var passwordEdit: EditText? = null
    private var loginButton: LoadingButton? = null
    private var dropDownView: View? = null

    /**
     * Set once setAccount supplies an account, so later account-list updates no longer overwrite
     * the fields.
     */
    private var accountSelected = false

    /**
     * Activity scope lets a success event posted here be seen outside this fragment, while
     * accountViewModel lives only as long as this fragment.
     */
    private val loginViewModel: LoginModeViewModel by activityViewModels()
    private val accountViewModel: AccountViewModel by viewModels()

    private fun setupAccounts() {
        accountViewModel.getAccounts().observe(viewLifecycleOwner) { list ->
            if (accountSelected) {
                return@observe
            }

            // Only the first saved entry is filled in. With an empty list, the drop-down keeps the
            // visibility its layout gives it.
            if (list.isNotEmpty()) {
                dropDownView?.visibility = View.VISIBLE
                fillAccount(list[0])
            }
        }
    }

    private fun fillAccount(account: AccountEntry) {
        accountEdit?.setText(account.username)
        passwordEdit?.setText(account.password)
    }

    private fun showAccountPopup() {
        // Copies the list so that reordering it for display leaves the LiveData's list untouched.
        // If no accounts are loaded, no popup opens.
        val list = accountViewModel.getAccounts().value?.toMutableList() ?: return
        val input = accountEdit?.text.toString().trim()
        if (input.isNotEmpty()) {
            // Move the typed account to the top of the list
            val index = list.indexOfFirst { it.username == input }
            // For example, typing the third account's name gives the order third, first, second. A
            // name with no match leaves the order unchanged.
            if (index >= 0) {
                val account = list.removeAt(index)
                list.add(0, account)
            }
        }
        // Up to four rows wrap their content. Five or more cap the popup at 180dp, and the list
        // scrolls.
        val height = if (list.size < 5) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            DimensionUtils.dpToPx(180)
        }
        val popupWindow = PopupWindow(DimensionUtils.dpToPx(220), height)
        val listView = layoutInflater.inflate(R.layout.popup_accounts, null, false) as ListView
        val adapter = AccountAdapter(list)
        listView.adapter = adapter
        // The position indexes the same reordered list the adapter shows, so it maps to the entry
        // that was tapped.
        listView.setOnItemClickListener { _, _, position, _ ->
            fillAccount(list[position])
            popupWindow.dismiss()
        }
        popupWindow.contentView = listView
        popupWindow.setBackgroundDrawable(
            ContextCompat.getDrawable(requireContext(), R.drawable.shape_accounts_popup)
        )
        popupWindow.isOutsideTouchable = true
        popupWindow.isFocusable = true
        popupWindow.showAsDropDown(accountEdit)
    }

    private fun setupLoginButton() {
        loginButton?.setOnClickListener {
            attemptLogin()
        }
        accountViewModel.getLoginResult().observe(viewLifecycleOwner) {
            loginButton?.stopLoading()
            when (it) {
                is ApiResult.Success -> {
                    // The cast assumes a successful login carries a UserProfile; any other data
                    // type throws here.
                    loginViewModel.postLoginEvent(LoginSuccessEvent(it.data as UserProfile))
                }
                is ApiResult.Failure -> {
                    showToast(it.message)
                }
            }
        }
    }

    private fun attemptLogin() {
        val account = accountEdit?.text.toString().trim()
        // Both fields are trimmed before the check, so whitespace-only input counts as empty and
        // no request is sent.
        if (account.isEmpty()) {
            showToast(R.string.input_account_is_null)
            return
        }
        val password = passwordEdit?.text.toString().trim()
        if (password.isEmpty()) {
            showToast(R.string.input_password_is_null)
            return
        }
        loginButton?.startLoading()
        accountViewModel.login(account, password)
    }

    /**
     * Puts in an account supplied from outside: hides the drop-down, clears the password, and
     * blocks later saved-account fills. Before the view exists, only the flag takes effect.
     */
    fun setAccount(account: String) {
        accountSelected = true
        dropDownView?.visibility = View.GONE
        accountEdit?.setText(account)
        passwordEdit?.text?.clear()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // The fragment can outlive its view, so the references are dropped to avoid keeping the
        // destroyed views alive.
        accountEdit = null
        passwordEdit = null
        loginButton = null
        dropDownView = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        accountEdit = view.findViewById(R.id.account_edit)
        passwordEdit = view.findViewById(R.id.password_edit)
        dropDownView = view.findViewById(R.id.drop_down)
        dropDownView?.setOnClickListener {
            showAccountPopup()
        }
        loginButton = view.findViewById(R.id.login)
        view.findViewById<View>(R.id.back).setOnClickListener {
            requireActivity().onBackPressed()
        }
        setupAccounts()
        setupLoginButton()
        accountViewModel.loadAccounts()
    }

    companion object {
        private const val TAG = "AccountLoginFragment"

        fun newInstance(): AccountLoginFragment {
            return AccountLoginFragment()
        }
    }
}
