package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for the Unity engine's player: a message to a Unity object is written to the log under
 * the tag "Unity", naming the object, the method and the message.
 */
public class UnityPlayer {

	public static void UnitySendMessage(String object, String method, String message) {
		Log.i("Unity", object + "." + method + ": " + message);
	}
}
