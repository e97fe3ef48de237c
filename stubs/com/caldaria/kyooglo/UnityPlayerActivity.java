/*
 * Stand-in for the UnityPlayerActivity that a Unity export generates. The real one comes with the
 * Unity engine and the game, which can't be had here; this one only shows a stand-in UnityPlayer.
 */
package com.caldaria.kyooglo;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.unity3d.player.UnityPlayer;

public class UnityPlayerActivity extends Activity {
    protected UnityPlayer mUnityPlayer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mUnityPlayer = new UnityPlayer(this);
        setContentView(mUnityPlayer);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        // Only calls super; Unity's generated activity also calls setIntent here.
        super.onNewIntent(intent);
    }
}
