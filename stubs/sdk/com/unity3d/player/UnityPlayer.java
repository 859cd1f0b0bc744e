/*
 * Stand-in for Unity's player class (com.unity3d.player.UnityPlayer, from Unity's classes.jar,
 * which no registry serves). The game engine is not rebuilt: this keeps the one member that the
 * code calls, UnitySendMessage, which records each message and prints it.
 */
package com.unity3d.player;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer {
    /** Every message sent so far, as {gameObject, method, message}. */
    public static final List<String[]> sentMessages = new ArrayList<>();

    public static void UnitySendMessage(String gameObject, String method, String message) {
        synchronized (sentMessages) {
            sentMessages.add(new String[] {gameObject, method, message});
        }
        System.out.println("UnitySendMessage(" + gameObject + ", " + method + ", " + message + ")");
    }
}
