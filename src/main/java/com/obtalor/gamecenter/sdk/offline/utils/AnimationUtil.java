/*
 * Lazily created shared helper that starts translate animations on views.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * 动画工具
 */
public class AnimationUtil {
	private static AnimationUtil instance = null;

	public static AnimationUtil getInstance() {
		if (instance == null) {
			instance = new AnimationUtil();
		}
		return instance;
	}

	/** 在view上开始平移动画；repeat 无限重复，reverse 往返 */
	public void translateAnimation(View view, float fromX, float toX, float fromY, float toY,
			long duration, boolean repeat, boolean reverse) {
		// Offsets are absolute pixel deltas from the view's position. With repeat off the
		// animation runs once, so reverse then has no visible effect.
		TranslateAnimation animation = new TranslateAnimation(fromX, toX, fromY, toY);
		animation.setDuration(duration);
		if (repeat) {
			animation.setRepeatCount(Animation.INFINITE);
		}
		if (reverse) {
			animation.setRepeatMode(Animation.REVERSE);
		}
		view.startAnimation(animation);
	}
}
