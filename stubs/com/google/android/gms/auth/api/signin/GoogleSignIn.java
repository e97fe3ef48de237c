/*
 * Stand-in for Google Sign-In's GoogleSignIn (play-services-auth). The real sign-in needs Google
 * Play services and a Google account, which can't be had here. The account comes back in the
 * sign-in result intent; an intent without one means the user cancelled.
 */
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
    /** GoogleSignInStatusCodes.SIGN_IN_CANCELLED. */
    private static final int SIGN_IN_CANCELLED = 12501;

    private static final String EXTRA_ID = "com.google.android.gms.auth.api.signin.standin.ID";
    private static final String EXTRA_DISPLAY_NAME = "com.google.android.gms.auth.api.signin.standin.DISPLAY_NAME";
    private static final String EXTRA_EMAIL = "com.google.android.gms.auth.api.signin.standin.EMAIL";

    private GoogleSignIn() {
    }

    /**
     * The context and options are ignored here, unlike the real call, which builds the client from
     * the options.
     */
    public static GoogleSignInClient getClient(Context context, GoogleSignInOptions options) {
        return new GoogleSignInClient();
    }

    public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
        if (data == null || !data.hasExtra(EXTRA_ID)) {
            return Tasks.forException(new ApiException(new Status(SIGN_IN_CANCELLED)));
        }
        return Tasks.forResult(new GoogleSignInAccount(
                data.getStringExtra(EXTRA_ID),
                data.getStringExtra(EXTRA_DISPLAY_NAME),
                data.getStringExtra(EXTRA_EMAIL)));
    }

    /** Test hook: the result intent of a sign-in that returned this account. */
    public static Intent resultIntent(String id, String displayName, String email) {
        return new Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_DISPLAY_NAME, displayName)
                .putExtra(EXTRA_EMAIL, email);
    }
}
