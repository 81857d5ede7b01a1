/*
 * Reads sign-in activity fields from a JSON object; a missing key leaves its field null or 0.
 */
package com.obtalor.gamecenter.sdk.offline.models;

import org.json.JSONObject;

/**
 * 签到活动数据
 */
public class SignData {
	private String url;
	private int count;
	private int total;
	private int version;
	private String timeTitle;

	/**
	 * Keys are read in order, and a value of the wrong type stops parsing at that key, so later
	 * fields keep their defaults; the error is printed, not thrown.
	 */
	public SignData(JSONObject jsonObj) {
		try {
			if (jsonObj.has("url")) {
				url = jsonObj.getString("url");
			}
			if (jsonObj.has("count")) {
				count = jsonObj.getInt("count");
			}
			if (jsonObj.has("total")) {
				total = jsonObj.getInt("total");
			}
			if (jsonObj.has("version")) {
				version = jsonObj.getInt("version");
			}
			if (jsonObj.has("time_title")) {
				timeTitle = jsonObj.getString("time_title");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getUrl() {
		return url;
	}

	public int getCount() {
		return count;
	}

	public int getTotal() {
		return total;
	}

	public int getVersion() {
		return version;
	}

	public String getTimeTitle() {
		return timeTitle;
	}
}
