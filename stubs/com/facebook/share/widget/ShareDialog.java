/*
 * Stand-in for the Facebook SDK's ShareDialog. The real dialog needs the Facebook app or its
 * servers, which can't be had here. Showing it starts an activity no app answers, with the link
 * as the intent's data; RESULT_OK back means shared, anything else means cancelled.
 */
package com.facebook.share.widget;

import android.app.Activity;
import android.content.Intent;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;

import java.util.UUID;

public final class ShareDialog {
    private static final String ACTION_SHARE = "com.facebook.share.STAND_IN_SHARE";

    private final Activity activity;

    public ShareDialog(Activity activity) {
        this.activity = activity;
    }

    /**
     * This always gives true, whatever the content type, unlike the Facebook SDK, which checks
     * whether a native or web dialog can show that content.
     */
    public static boolean canShow(Class<?> contentType) {
        return true;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.SHARE_REQUEST_CODE,
                (resultCode, data) -> {
                    if (resultCode == Activity.RESULT_OK) {
                        callback.onSuccess(new Sharer.Result(UUID.randomUUID().toString()));
                    } else {
                        callback.onCancel();
                    }
                });
    }

    public void show(ShareLinkContent content) {
        activity.startActivityForResult(new Intent(ACTION_SHARE, content.getContentUrl()),
                CallbackManagerImpl.SHARE_REQUEST_CODE);
    }
}
