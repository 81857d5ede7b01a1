package com.unity3d.player;

import android.util.Log;

/**
 * Stand-in for Unity's player, the host that loads this SDK. It is compiled for the build and
 * left out of the jar: in a game, Unity's own class is there. Each message is logged with the
 * tag "Unity" so that a run or a test can read what was sent.
 */
public class UnityPlayer {
	public static void UnitySendMessage(String object, String method, String msg) {
		Log.i("Unity", object + "." + method + "(" + msg + ")");
	}
}
