/*
 * Immutable pair of icon and award text for one daily sign-in reward, fixed at construction.
 */
package com.obtalor.gamecenter.sdk.offline.models;

/**
 * 新年活动每日签到奖励
 */
public class NewYearSignIn {
	private String signIcon;
	private String signAward;

	public NewYearSignIn(String signIcon, String signAward) {
		this.signIcon = signIcon;
		this.signAward = signAward;
	}

	public String getSignIcon() {
		return signIcon;
	}

	public String getSignAward() {
		return signAward;
	}
}
