/*
 * Stand-in for the Unity engine's UnityPlayer. The real engine is a native library exported with a
 * game, which can't be had here. This is a plain view; each message sent to the game is printed
 * as one line and kept for whoever hosts the activity or tests it.
 */
package com.unity3d.player;

import android.content.Context;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UnityPlayer extends FrameLayout {
    private static final List<String> sentMessages = Collections.synchronizedList(new ArrayList<>());

    public UnityPlayer(Context context) {
        super(context);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        System.out.println("UnitySendMessage " + gameObject + "." + method + " " + message);
        sentMessages.add(message);
    }

    /** Test hook: the message argument of every UnitySendMessage so far, oldest first; clear it to start over. */
    public static List<String> sentMessages() {
        return sentMessages;
    }
}
