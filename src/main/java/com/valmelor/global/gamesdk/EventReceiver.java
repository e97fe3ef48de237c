/*
 * Callbacks the game implements; registerEventReceiver adds one to EventDispatcher, which calls it
 * for each outcome.
 */
package com.valmelor.global.gamesdk;

/**
 * Receives the SDK's events. Register one with GameSdk.registerEventReceiver.
 */
public interface EventReceiver {

    void onLoginSucceed(UserInfo userInfo);

    void onLoginFailed();

    void onLogout();

    void onPurchaseFailed(String message);

    void onPurchaseSucceed();

    void onExitGame();
}
