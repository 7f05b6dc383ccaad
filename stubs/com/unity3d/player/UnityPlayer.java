// Stand-in for Unity's player class (Unity's engine can't be had here): the project's code reads the current
// activity from it and sends messages to the game through UnitySendMessage, which prints one line per call and
// records it for tests.
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    public static android.app.Activity currentActivity;

    /** Each call as {gameObject, method, message}, oldest first. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        sentMessages.add(new String[]{gameObject, method, message});
        System.out.println("UnitySendMessage " + gameObject + " " + method + " " + message);
    }
}
