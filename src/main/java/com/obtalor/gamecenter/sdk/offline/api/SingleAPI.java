/*
 * Forwards a method name and text message to the Unity object named GAME_OBJECT via
 * UnitySendMessage.
 */
package com.obtalor.gamecenter.sdk.offline.api;

import com.unity3d.player.UnityPlayer;

/**
 * 向Unity发送消息
 */
public class SingleAPI {
	/** Unity中接收消息的对象名 */
	public static final String GAME_OBJECT = "GameCenterSDK";

	public static void sendMessageToUnity(String method, String msg) {
		UnityPlayer.UnitySendMessage(GAME_OBJECT, method, msg);
	}
}
