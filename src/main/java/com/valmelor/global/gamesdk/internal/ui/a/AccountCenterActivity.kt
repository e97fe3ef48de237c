/*
 * Hosts the account-center pages in one container, starting with the account center page and
 * letting the bind-account page be pushed above it. The up button runs the same back handling as
 * the back key. Its icon shows back while a pushed page is on the back stack and close once the
 * first page is showing again.
 */
package com.valmelor.global.gamesdk.internal.ui.a

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.widget.ImageButton
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.proguard.accountui.AccountCenterFragment
import com.valmelor.global.gamesdk.proguard.accountui.BindAccountFragment
import com.valmelor.global.gamesdk.proguard.ui.replaceFragment

class AccountCenterActivity : FragmentActivity() {

    private lateinit var mUpButton: ImageButton
    private lateinit var mTitleV: TextView

    fun showBindAccountFragment() {
        // Added to the back stack, so back returns to the account center page; the icon switches
        // because a page now sits above the first.
        replaceFragment(R.id.container, BindAccountFragment.newInstance(), true)
        mUpButton.setImageResource(R.drawable.ic_back)
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Back at the first page: the up button closes the screen again
        if (supportFragmentManager.backStackEntryCount == 0) {
            mUpButton.setImageResource(R.drawable.ic_close)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_account_center)
        mUpButton = findViewById(R.id.up)
        // Clicking up goes through onBackPressed, so the icon reset there applies to clicks as
        // well.
        mUpButton.setOnClickListener { onBackPressed() }
        mTitleV = findViewById(R.id.title)

        // Only on a fresh start, since a recreated activity gets its fragments back from the
        // fragment manager.
        if (savedInstanceState == null) {
            replaceFragment(R.id.container, AccountCenterFragment.newInstance())
        }
    }

    /**
     * Sends title resources to the layout's own title view, so calls must come after onCreate has
     * set mTitleV.
     */
    override fun setTitle(titleId: Int) {
        mTitleV.setText(titleId)
    }

    companion object {
        fun start(context: Context) {
            val intent = Intent(context, AccountCenterActivity::class.java)
            // NEW_TASK lets callers start this screen from a context that is not an activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
