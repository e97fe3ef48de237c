/*
 * Shows an account-and-password login form that can be filled from locally saved accounts.
 * onViewCreated binds the views and observes the saved-account list and the login result from the
 * fragment-scoped LoginViewModel, then starts loading the accounts. Submitting checks the trimmed
 * fields, starts the button's loading state and calls login. The result observer stops loading,
 * then either posts a LoginSuccessEvent to the activity-scoped LoginEventViewModel or shows the
 * failure message as a toast. prefillAccount sets a flag that stops the saved-account autofill,
 * and onDestroyView drops every view reference.
 */
package com.valmelor.global.gamesdk.internal.ui.login

import android.os.Bundle
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ListView
import android.widget.PopupWindow
import androidx.core.content.ContextCompat
import androidx.core.view.isGone
import androidx.core.view.isVisible
import androidx.fragment.app.Fragment
import androidx.fragment.app.activityViewModels
import androidx.fragment.app.viewModels
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.ui.widget.LoadingButton
import com.valmelor.global.gamesdk.proguard.account.AccountEntry
import com.valmelor.global.gamesdk.proguard.login.AccountAdapter
import com.valmelor.global.gamesdk.proguard.network.ApiResult
import com.valmelor.global.gamesdk.proguard.ui.showToast
import com.valmelor.global.gamesdk.proguard.util.DimensionUtils.dpToPx as dp

class AccountLoginFragment : Fragment(R.layout.fragment_account_login) {

    private var accountEdit: EditText? = null
    private var passwordEdit: EditText? = null
    private var loginButton: LoadingButton? = null
    private var dropDown: View? = null
    /**
     * Once true, the accounts observer no longer fills in the first saved account. Nothing in this
     * class sets it back to false.
     */
    private var accountPrefilled = false

    /**
     * This model is scoped to the activity, so other parts of the same activity can see the events
     * posted here. loginViewModel belongs to this fragment alone.
     */
    private val eventViewModel by activityViewModels<LoginEventViewModel>()
    private val loginViewModel by viewModels<LoginViewModel>()

    /**
     * Overwrites both fields with the stored username and password.
     */
    private fun fillAccount(account: AccountEntry) {
        accountEdit?.setText(account.username)
        passwordEdit?.setText(account.password)
    }

    /**
     * The account is checked first, so when both fields are empty only the account toast appears.
     */
    private fun submitLogin() {
        val accountName = accountEdit?.text.toString().trim()
        if (accountName.isEmpty()) {
            showToast(R.string.input_account_is_null)
            return
        }

        val password = passwordEdit?.text.toString().trim()
        if (password.isEmpty()) {
            showToast(R.string.input_password_is_null)
            return
        }

        // Loading stops in the login result observer, on success and on failure alike.
        loginButton?.startLoading()
        loginViewModel.login(accountName, password)
    }

    private fun showAccountDropDown() {
        // No popup appears until the accounts have loaded. toMutableList works on a copy, so the
        // reordering below leaves the LiveData's list as it was.
        val accounts = loginViewModel.getAccounts().value?.toMutableList() ?: return
        // 将输入框中的账号排到第一个
        val fillingAccount = accountEdit?.text.toString().trim()
        if (fillingAccount.isNotEmpty()) {
            // Matches the exact username and moves only the first match. Example: the list is [a,
            // b, c] and the field holds "c", so the list becomes [c, a, b].
            val index = accounts.indexOfFirst { it.username == fillingAccount }
            if (index >= 0) {
                val account = accounts.removeAt(index)
                accounts.add(0, account)
            }
        }

        // With up to 4 entries the popup wraps its content. With 5 or more, its height is capped
        // at dp(180).
        val height = if (accounts.size < 5) {
            ViewGroup.LayoutParams.WRAP_CONTENT
        } else {
            dp(180)
        }
        val popup = PopupWindow(dp(220), height)
        val popupContent = layoutInflater.inflate(R.layout.popup_accounts, null, false) as ListView
        popupContent.adapter = AccountAdapter(accounts)
        // The position indexes the same reordered list that the adapter shows, so the chosen row
        // fills in the matching account.
        popupContent.setOnItemClickListener { _, _, position, _ ->
            fillAccount(accounts[position])
            popup.dismiss()
        }
        popup.contentView = popupContent
        popup.setBackgroundDrawable(
            ContextCompat.getDrawable(
                requireContext(),
                R.drawable.shape_accounts_popup
            )
        )
        popup.isOutsideTouchable = true

        // Together with isOutsideTouchable, a touch outside the popup dismisses it.
        popup.isFocusable = true
        popup.showAsDropDown(accountEdit)
    }

    /**
     * If the view is not created yet, only the flag is set. It clears the password so that no
     * stored password stays with the new account name.
     */
    fun prefillAccount(account: String) {
        accountPrefilled = true
        dropDown?.isGone = true
        accountEdit?.setText(account)
        passwordEdit?.text?.clear()
    }

    companion object {
        private const val TAG = "AccountLoginFragment"

        fun createFragment(): AccountLoginFragment {
            return AccountLoginFragment()
        }
    }

    /**
     * The fragment can outlive its view, so the references are dropped here. The null-safe calls
     * elsewhere then do nothing.
     */
    override fun onDestroyView() {
        super.onDestroyView()

        accountEdit = null
        passwordEdit = null
        loginButton = null
        dropDown = null
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        accountEdit = view.findViewById(R.id.account_edit)
        passwordEdit = view.findViewById(R.id.password_edit)

        dropDown = view.findViewById(R.id.drop_down)
        dropDown?.setOnClickListener { showAccountDropDown() }

        loginButton = view.findViewById(R.id.login)
        loginButton?.setOnClickListener { submitLogin() }

        view.findViewById<View>(R.id.back).setOnClickListener { requireActivity().onBackPressed() }

        // 有已保存的账号时默认填入第一个
        loginViewModel.getAccounts().observe(viewLifecycleOwner) { accounts ->
            if (accountPrefilled) return@observe

            // The drop-down is made visible only when saved accounts exist. An empty list leaves
            // it as the layout defines it.
            if (accounts.isNotEmpty()) {
                dropDown?.isVisible = true
                fillAccount(accounts[0])
            }
        }

        loginViewModel.getLoginResult().observe(viewLifecycleOwner) { result ->
            loginButton?.stopLoading()

            // Any result that is neither Success nor Failure only stops the loading state.
            if (result is ApiResult.Success) {
                eventViewModel.postSuccess(LoginSuccessEvent(result.data!!))
            } else if (result is ApiResult.Failure) {
                showToast(result.message)
            }
        }

        // This is called after both observers are registered. The loaded list reaches the form
        // through the accounts observer above.
        loginViewModel.loadAccounts()
    }
}
