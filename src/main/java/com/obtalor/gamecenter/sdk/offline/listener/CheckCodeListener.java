/*
 * Callback that receives the true or false outcome of a code check.
 */
package com.obtalor.gamecenter.sdk.offline.listener;

/**
 * 验证结果监听器
 */
public interface CheckCodeListener {
	void onResult(boolean result);
}
