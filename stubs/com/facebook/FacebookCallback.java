/*
 * Stand-in for the Facebook SDK's FacebookCallback. The real Facebook SDK can't be had here; the
 * stand-in login and share flows call this one.
 */
package com.facebook;

public interface FacebookCallback<RESULT> {
    void onSuccess(RESULT result);

    void onCancel();

    void onError(FacebookException error);
}
