/*
 * Fixed-text dialog listing the scratch-card sign-in rules inside the base panel; its close button
 * only dismisses, because no listener is passed.
 */
package com.obtalor.gamecenter.sdk.offline.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * 贴福字活动规则
 */
public class FuRuleDialog extends BaseDialog {

	public FuRuleDialog(Context context) {
		super(context, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
	}

	@Override
	public void show() {
		super.show();
		// The dialog stays cancelable, so the Back key also closes it.
		LinearLayout llContent = setPanelView("活动规则", null);
		TextView tvRule = new TextView(context);
		tvRule.setText("1. 每天可以刮开一次福字卡；\n"
				+ "2. 刮开后即可领取当天的奖励；\n"
				+ "3. 每签到一天点亮一个宝箱，最多累计7天；\n"
				+ "4. 累计签到第7天额外获得58个红包。");
		tvRule.setTextSize(14);
		tvRule.setTextColor(Color.WHITE);

		llContent.addView(tvRule);
	}
}
