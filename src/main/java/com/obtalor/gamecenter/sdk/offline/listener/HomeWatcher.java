/*
 * Turns the system close-dialogs broadcast into Home and Recent-apps callbacks: startWatch
 * registers the receiver on the held context, the broadcast's reason extra picks the callback, and
 * stopWatch unregisters it.
 */
package com.obtalor.gamecenter.sdk.offline.listener;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Home键监听：按下Home键和长按（最近任务）时系统发出关闭系统对话框的广播
 */
public class HomeWatcher {
	private Context mContext;
	private OnHomePressedListener mListener;
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String reason = intent.getStringExtra("reason");
			// With no listener or no reason extra the broadcast is ignored; reasons other than the
			// two below are ignored too.
			if (mListener == null || reason == null) {
				return;
			}
			if ("homekey".equals(reason)) {
				mListener.onHomePressed();
			} else if ("recentapps".equals(reason)) {
				mListener.onHomeLongPressed();
			}
		}
	};

	public interface OnHomePressedListener {
		void onHomePressed();

		void onHomeLongPressed();
	}

	public HomeWatcher(Context context) {
		mContext = context;
	}

	public void setOnHomePressedListener(OnHomePressedListener listener) {
		mListener = listener;
	}

	public void startWatch() {
		mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
	}

	/**
	 * Call only after startWatch, because unregistering a receiver that is not registered throws
	 * IllegalArgumentException.
	 */
	public void stopWatch() {
		mContext.unregisterReceiver(mReceiver);
	}
}
