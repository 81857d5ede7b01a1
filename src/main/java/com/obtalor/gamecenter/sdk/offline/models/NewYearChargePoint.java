/*
 * Immutable pair of icon and charge-point strings for one New Year gift pack, set only in the
 * constructor.
 */
package com.obtalor.gamecenter.sdk.offline.models;

/**
 * 新年活动限定礼包计费点
 */
public class NewYearChargePoint {
	private String chargeIcon;
	private String chargePoint;

	public NewYearChargePoint(String chargeIcon, String chargePoint) {
		this.chargeIcon = chargeIcon;
		this.chargePoint = chargePoint;
	}

	public String getChargeIcon() {
		return chargeIcon;
	}

	public String getChargePoint() {
		return chargePoint;
	}
}
