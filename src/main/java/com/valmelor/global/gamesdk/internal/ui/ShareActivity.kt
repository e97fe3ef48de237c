/*
 * Runs one invite share for the cached user and reports its outcome to the SDK. onCreate asks
 * AppsFlyer for an invite link that carries the user's id and a store fallback URL. When the link
 * arrives, a Facebook share dialog opens with it, and the dialog's result comes back through the
 * FacebookCallback methods this activity implements. Every outcome path ends in reportResult,
 * which passes success or failure to GameSdkImpl and finishes the activity.
 */
package com.valmelor.global.gamesdk.internal.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Log
import androidx.fragment.app.FragmentActivity
import com.appsflyer.CreateOneLinkHttpTask
import com.appsflyer.share.ShareInviteHelper
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.FacebookException
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog
import com.valmelor.global.gamesdk.internal.GameSdkImpl
import com.valmelor.global.gamesdk.proguard.cache.AppCache
import com.valmelor.global.gamesdk.proguard.util.Logger

class ShareActivity : FragmentActivity(), FacebookCallback<Sharer.Result> {
    /**
     * Created only when the dialog is about to open, so it stays null until a link arrives and no
     * results are forwarded before then.
     */
    private var callbackManager: CallbackManager? = null
    private var shareDialog: ShareDialog? = null

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Forwards results so the Facebook dialog can deliver them to onSuccess, onCancel or
        // onError.
        callbackManager?.onActivityResult(requestCode, resultCode, data)
    }

    // Back while the invite link is being made ends the share as failed.
    override fun onBackPressed() = reportResult()

    override fun onCancel() {
        Logger.info("Share canceled.")
        reportResult()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val account = AppCache.getUserProfile()
        // Without a cached profile there is no inviter id, so the share fails at once.
        if (account == null) {
            reportResult()
            return
        }
        // Link generation is asynchronous, so the dialog only opens once a link arrives. AppsFlyer
        // answers an earlier share's listener again with a later link, after that share has ended.
        generateInviteLink(account.userId, {
            // reportResult has already called finish if another path ended the share, so this
            // check keeps a late answer from notifying the SDK a second time.
            if (!isFinishing) reportResult()
        }, { link ->
            if (!isFinishing) showShareDialog(link)
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        callbackManager = null
        shareDialog = null
    }

    override fun onError(error: FacebookException) {
        Logger.error("Share error.", error)
        reportResult()
    }

    override fun onSuccess(result: Sharer.Result) {
        Logger.info("Share success.")
        reportResult(true)
    }

    private fun generateInviteLink(
        inviterUserId: String,
        error: () -> Unit,
        success: (String) -> Unit
    ) {
        val linkGenerator = ShareInviteHelper.generateInviteUrl(this)
        linkGenerator.setChannel("Facebook")
        linkGenerator.addParameter("inviter_user_id", inviterUserId)
        val storeUrl = String.format(STORE_URL_FORMAT, packageName)
        linkGenerator.addParameter("af_web_dp", storeUrl)
        linkGenerator.generateLink(this, InviteLinkListener(success, error))
    }

    /**
     * The default of false lets every failure path call it with no argument; only onSuccess passes
     * true.
     */
    private fun reportResult(successful: Boolean = false) {
        GameSdkImpl.getInstance().notifyResult(successful)
        finish()
    }

    private fun showShareDialog(link: String) {
        val cm = CallbackManager.Factory.create()
        callbackManager = cm
        val sd = ShareDialog(this)
        shareDialog = sd
        // Registered before show so the dialog's outcome reaches this activity's callbacks.
        sd.registerCallback(cm, this)
        if (ShareDialog.canShow(ShareLinkContent::class.java)) {
            val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(link))
                .build()
            shareDialog?.show(content)
        } else {
            reportResult()
        }
    }

    private class InviteLinkListener(
        private val onSuccess: (String) -> Unit,
        private val onError: () -> Unit
    ) : CreateOneLinkHttpTask.ResponseListener {
        /**
         * Logs each answer and forwards it to the lambda that matches success or error.
         */
        override fun onResponse(link: String) {
            Log.d(TAG, "Invite Link: $link")
            onSuccess(link)
        }

        override fun onResponseError(error: String) {
            Log.e(TAG, "onResponseError: $error")
            onError()
        }
    }

    companion object {
        private const val TAG = "ShareActivity"
        private const val STORE_URL_FORMAT = "https://play.google.com/store/apps/details?id=%s"

        fun start(context: Context) {
            // NEW_TASK lets callers start this from a Context that is not an activity.
            val intent = Intent(context, ShareActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }
}
