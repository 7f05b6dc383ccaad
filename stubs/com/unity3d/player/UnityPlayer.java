// Stand-in for Unity's player class (com.unity3d.player.UnityPlayer), which only a Unity build provides.
// It keeps the current activity and prints each message sent to a Unity game object.
package com.unity3d.player;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static Activity currentActivity;

    /** Every call, as {gameObject, method, message}, for tests. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
