/*
 * Stores the player's notification choice as the should_notify flag in the private player_config
 * preferences, writing synchronously with commit.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;

/**
 * 玩家设置
 */
public class PlayerConfig {
	public static void saveShouldNotify(Context context, boolean shouldNotify) {
		context.getSharedPreferences("player_config", Context.MODE_PRIVATE).edit()
				.putBoolean("should_notify", shouldNotify).commit();
	}
}
