/*
 * Immutable record of one New Year exchange item, holding icon, consume and award strings that are
 * fixed at construction.
 */
package com.obtalor.gamecenter.sdk.offline.models;

/**
 * 新年活动红包兑换道具，propConsume 以 "_" 分隔，最后一段为消耗的红包数
 */
public class NewYearProp {
	private String propIcon;
	private String propConsume;
	private String propAward;

	public NewYearProp(String propIcon, String propConsume, String propAward) {
		this.propIcon = propIcon;
		this.propConsume = propConsume;
		this.propAward = propAward;
	}

	public String getPropIcon() {
		return propIcon;
	}

	public String getPropConsume() {
		return propConsume;
	}

	public String getPropAward() {
		return propAward;
	}
}
