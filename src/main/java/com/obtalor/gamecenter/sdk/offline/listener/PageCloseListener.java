/*
 * Callback fired when a page closes, telling how it was closed.
 */
package com.obtalor.gamecenter.sdk.offline.listener;

/**
 * 界面关闭监听器，object 说明关闭的方式
 */
public interface PageCloseListener {
	void onClose(Object object);
}
