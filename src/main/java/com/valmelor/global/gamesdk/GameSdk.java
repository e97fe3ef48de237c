/*
 * Static entry point for games: each call forwards to the GameSdkImpl singleton, which
 * SdkInitializer initializes when its provider is created. Calls that open UI or flows (login,
 * purchase, account switch, sharing, reward ads) first require the main thread and throw
 * IllegalStateException otherwise. Calls taking a required object reject null with
 * NullPointerException before anything reaches the implementation. Listener and callback arguments
 * are forwarded without checks.
 */
package com.valmelor.global.gamesdk;

import android.app.Activity;

import com.valmelor.global.gamesdk.internal.GameSdkImpl;
import com.valmelor.global.gamesdk.proguard.util.ThreadUtil;

public class GameSdk {

    /**
     * Fails fast with an IllegalStateException naming the caller when not on the main thread; the
     * message says the method can't be called from a worker thread.
     */
    private static void assertMainThread(String function) {
        if (ThreadUtil.isMainThread()) {
            return;
        }

        throw new IllegalStateException("方法: " + function + "不能在子线程中调用！");
    }

    public static void getFirebaseMessageToken(FirebaseMessageTokenListener listener) {
        getImpl().requestFirebaseMessageToken(listener);
    }

    /**
     * Every facade call resolves the singleton anew rather than keeping it in a field.
     */
    private static GameSdkImpl getImpl() {
        return GameSdkImpl.getInstance();
    }

    @SuppressWarnings("unused")
    public static UserInfo getUserInfo() {
        return GameSdkImpl.getInstance().getUserInfo();
    }

    /**
     * 获取是否已经有激励视频广告
     * @return 是否有激励视频广告
     */
    @SuppressWarnings("unused")
    public static boolean isRewardVideoAdReady() {
        return getImpl().isRewardVideoAdReady();
    }

    public static void launchAccountCenter() {
        getImpl().launchAccountCenter();
    }

    public static void launchFAQ() {
        getImpl().launchFAQ();
    }

    public static void launchLogin() {
        assertMainThread("launchLogin");
        getImpl().launchLogin();
    }

    public static void launchPurchase(PurchaseParams purchaseParams) {
        assertMainThread("launchPurchase");

        // The thread check runs first, so a null purchaseParams passed from a worker thread
        // surfaces as IllegalStateException, not NullPointerException.
        if (purchaseParams == null) {
            throw new NullPointerException("purchaseParams is null.");
        }

        getImpl().launchPurchase(purchaseParams);
    }

    /**
     * 发送完成新手教程的消息
     */
    @SuppressWarnings("unused")
    public static void onTutorialCompleted() {
        getImpl().onTutorialCompleted();
    }

    public static void registerEventReceiver(EventReceiver eventReceiver) {
        if (eventReceiver == null) {
            throw new NullPointerException("eventReceiver is null.");
        }

        getImpl().registerEventReceiver(eventReceiver);
    }

    /**
     * Unlike the UI calls, reporting has no thread check here.
     */
    public static void reportCustomEvent(EventType eventType) {
        getImpl().reportCustomEvent(eventType);
    }

    public static void reportRoleInfo(RoleInfo roleInfo) {
        if (roleInfo == null) {
            throw new NullPointerException("roleInfo is null.");
        }

        getImpl().reportRoleInfo(roleInfo);
    }

    public static void resolveRegionCode(RegionCodeResultListener listener) {
        getImpl().resolveRegionCode(listener);
    }

    public static void shareAppToFacebook(ShareCallback callback) {
        assertMainThread("shareAppToFacebook");
        getImpl().shareAppToFacebook(callback);
    }

    /**
     * 展示激励视频广告
     *
     * @param activity 发起展示激励视频广告的activity
     * @param listener 激励视频广告奖励的监听
     */
    @SuppressWarnings("unused")
    public static void showRewardVideoAd(Activity activity, OnRewardListener listener) {
        assertMainThread("showRewardVideoAd");
        // Only the activity is required; a null listener still passes through to the
        // implementation.
        if (null == activity) {
            throw new NullPointerException("activity is null");
        }
        getImpl().showRewardVideoAd(activity, listener);
    }

    public static void switchAccount() {
        assertMainThread("switchAccount");
        getImpl().switchAccount();
    }
}
