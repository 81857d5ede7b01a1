package com.obtalor.gamecenter.sdk.offline;

import android.content.Context;

/**
 * SDK全局对象，游戏在调用SDK前设置
 */
public class Global {
	/** 游戏的Activity */
	public static Context gameContext = null;
}
