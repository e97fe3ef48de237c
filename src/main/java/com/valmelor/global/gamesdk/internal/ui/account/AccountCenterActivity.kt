/*
 * Hosts the account center screens in one container under a custom title bar. It starts on
 * AccountCenterFragment and swaps in BindAccountFragment on request, while the back view triggers
 * the normal back handling.
 */
package com.valmelor.global.gamesdk.internal.ui.account

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.proguard.ui.replaceFragment

class AccountCenterActivity : FragmentActivity() {
    private lateinit var titleView: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_center)
        titleView = findViewById(R.id.title)
        findViewById<View>(R.id.back).setOnClickListener {
            onBackPressed()
        }
        // After recreation the fragment manager restores the fragment that was shown, so it is
        // only added on a fresh start.
        if (savedInstanceState == null) {
            replaceFragment(R.id.container, AccountCenterFragment.create())
        }
    }

    /**
     * Fragments call setTitle on the host, and this sends the text to the layout's title view.
     */
    override fun setTitle(titleId: Int) {
        titleView.setText(titleId)
    }

    fun showBindAccountFragment() {
        replaceFragment(R.id.container, BindAccountFragment.create(), true)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AccountCenterActivity::class.java)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
