// Stand-in for the Unity engine's UnityPlayer: no game runs here, so each message meant for a
// game script is printed and kept.
package com.unity3d.player;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class UnityPlayer {
    // {gameObject, methodName, params} of every message sent
    public static final List<String[]> messages = new CopyOnWriteArrayList<>();

    public static void UnitySendMessage(String gameObject, String methodName, String params) {
        System.out.println("Unity " + gameObject + "." + methodName + " <- " + params);
        messages.add(new String[]{gameObject, methodName, params});
    }
}
