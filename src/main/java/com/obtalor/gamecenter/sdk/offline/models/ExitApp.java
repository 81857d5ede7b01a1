/*
 * Maps a JSON object of app data onto a mutable bean: the constructor copies whichever known keys
 * are present, and getters and setters expose and change each field afterwards.
 */
package com.obtalor.gamecenter.sdk.offline.models;

import org.json.JSONObject;

/**
 * APP退出游戏所返回推荐的App
 * 
 */
public class ExitApp {
	private int appId;
	private String marketName;
	private String pkName;
	private String image;
	private int small;
	/**
	 * Not read from JSON by the constructor; stays 0 until setIndex assigns it.
	 */
	private int index;

	/**
	 * Keys are read in order, so a value that cannot be read as an int (for example a non-numeric
	 * "small") stops parsing there. Fields read before it keep their values, the rest keep their
	 * defaults, and the exception is printed rather than thrown.
	 */
	public ExitApp(JSONObject jsonObj) {
		try {
			if (jsonObj.has("app_id")) {
				appId = jsonObj.getInt("app_id");
			}
			if (jsonObj.has("appstore")) {
				marketName = jsonObj.getString("appstore");
			}
			if (jsonObj.has("pkname")) {
				pkName = jsonObj.getString("pkname");
			}
			if (jsonObj.has("image")) {
				image = jsonObj.getString("image");
			}
			if (jsonObj.has("small")) {
				small = jsonObj.getInt("small");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public String getPkName() {
		return pkName;
	}

	public void setPkName(String pkName) {
		this.pkName = pkName;
	}

	public String getImage() {
		return image;
	}

	public void setImage(String image) {
		this.image = image;
	}

	public int getSmall() {
		return small;
	}

	public void setSmall(int small) {
		this.small = small;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public String getMarketName() {
		return marketName;
	}

	public void setMarketName(String marketName) {
		this.marketName = marketName;
	}

	public int getAppId() {
		return appId;
	}

	public void setAppId(int appId) {
		this.appId = appId;
	}

}
