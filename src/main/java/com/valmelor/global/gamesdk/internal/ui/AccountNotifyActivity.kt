/*
 * Shows an account notice that ignores the back button, so it can be closed only through exit-game
 * or the positive button. A shared visible flag is set in onCreate and cleared in onDestroy, and
 * start does nothing while that flag is true.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import com.valmelor.global.gamesdk.R
import com.valmelor.global.gamesdk.internal.GameSdkImpl

internal class AccountNotifyActivity : FragmentActivity() {

    companion object {
        private const val EXTRA_MESSAGE = "MESSAGE"
        private const val EXTRA_MUST_RE_LOGIN = "MUST_RE_LOGIN"

        /**
         * Kept in the companion, so all instances share it; start reads it and the activity
         * lifecycle writes it.
         */
        private var visible = false

        fun start(context: Context, message: String, mustReLogin: Boolean) {
            if (visible) return
            // FLAG_ACTIVITY_NEW_TASK lets a non-Activity context, such as the application context,
            // start this screen.
            context.startActivity(
                Intent(context, AccountNotifyActivity::class.java)
                    .putExtra(EXTRA_MESSAGE, message)
                    .putExtra(EXTRA_MUST_RE_LOGIN, mustReLogin)
                    .apply { addFlags(Intent.FLAG_ACTIVITY_NEW_TASK) }
            )
        }
    }

    override fun onBackPressed() {
        // Back press is ignored.
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        visible = true

        setContentView(R.layout.activity_account_notify)

        val message = intent.getStringExtra(EXTRA_MESSAGE)
        val mustReLogin = intent.getBooleanExtra(EXTRA_MUST_RE_LOGIN, false)

        findViewById<TextView>(R.id.notify_message).text = message

        findViewById<View>(R.id.exit_game).setOnClickListener {
            // finish is called first, so the notice closes before the SDK's exit handling runs.
            finish()
            GameSdkImpl.getInstance().onExit()
        }

        findViewById<Button>(R.id.positive)
            .apply {
                // With mustReLogin set, the button shows the re-login text and calls onRelogin
                // after finishing; otherwise it only dismisses the notice.
                setText(
                    if (mustReLogin) R.string.account_relogin
                    else R.string.account_got
                )
            }
            .setOnClickListener {
                finish()
                if (mustReLogin) {
                    GameSdkImpl.getInstance().onRelogin()
                }
            }
    }

    override fun onDestroy() {
        super.onDestroy()
        visible = false
    }

}
