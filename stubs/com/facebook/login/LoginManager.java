/*
 * Stand-in for the Facebook SDK's LoginManager. The real login needs the Facebook app or its web
 * login, which can't be had here. Login starts an activity no app answers; the user comes back in
 * the login result intent, and a result without one means the user cancelled.
 */
package com.facebook.login;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.internal.CallbackManagerImpl;

import java.util.Collection;

public final class LoginManager {
    private static final String ACTION_LOGIN = "com.facebook.login.STAND_IN_LOGIN";
    private static final String EXTRA_ID = "com.facebook.login.standin.ID";
    private static final String EXTRA_NAME = "com.facebook.login.standin.NAME";
    private static final String EXTRA_EMAIL = "com.facebook.login.standin.EMAIL";

    private static final LoginManager INSTANCE = new LoginManager();

    private LoginManager() {
    }

    public static LoginManager getInstance() {
        return INSTANCE;
    }

    /** Test hook: the result intent of a login as this user. */
    public static Intent resultIntent(String id, String name, String email) {
        return new Intent()
                .putExtra(EXTRA_ID, id)
                .putExtra(EXTRA_NAME, name)
                .putExtra(EXTRA_EMAIL, email);
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        ((CallbackManagerImpl) callbackManager).registerCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE,
                (resultCode, data) -> {
                    // Any result other than OK with an id goes to onCancel here, failures
                    // included, while the Facebook SDK reports login errors through onError.
                    if (resultCode == Activity.RESULT_OK && data != null && data.hasExtra(EXTRA_ID)) {
                        callback.onSuccess(new LoginResult(new AccessToken(
                                data.getStringExtra(EXTRA_ID),
                                data.getStringExtra(EXTRA_NAME),
                                data.getStringExtra(EXTRA_EMAIL))));
                    } else {
                        callback.onCancel();
                    }
                });
    }

    public void unregisterCallback(CallbackManager callbackManager) {
        ((CallbackManagerImpl) callbackManager).unregisterCallback(CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /**
     * The permissions are ignored here, unlike the Facebook SDK, which asks the user to grant them
     * and reports the granted ones in the LoginResult.
     */
    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent(ACTION_LOGIN), CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    public void logInWithReadPermissions(androidx.fragment.app.Fragment fragment, Collection<String> permissions) {
        fragment.startActivityForResult(new Intent(ACTION_LOGIN), CallbackManagerImpl.LOGIN_REQUEST_CODE);
    }

    /** The stand-in keeps no login between flows, so there is nothing to clear. */
    public void logOut() {
    }
}
