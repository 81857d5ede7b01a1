/*
 * Server endpoint addresses, each formed by appending a path to HOST; the companion app package is
 * fetched from the same host.
 */
package com.obtalor.gamecenter.sdk.offline.config;

/**
 * 服务器接口地址
 */
public class URLConfig {
	/**
	 * Changing HOST moves every endpoint below, since each one is built from it when the class
	 * loads.
	 */
	private static final String HOST = "http://users.example:8100/game/";

	public static final String URL_UPLOAD_SCORE = HOST + "uploadScore";
	public static final String URL_CONSUME_COIN = HOST + "consumeCoin";
	public static final String URL_GET_RANK_DATA = HOST + "getRankData";
	public static final String URL_GET_ADD_CODE_INFO = HOST + "getAddCodeInfo";
	public static final String URL_GET_REAL_GOODS = HOST + "getRealGoods";
	public static final String URL_GET_CDKEY = HOST + "getCDKey";
	public static final String URL_CLICK_LOG = HOST + "clickLog";
	public static final String URL_PAGE_LOG = HOST + "pageLog";
	/** 伴侣应用安装包 */
	public static final String URL_COMPANION_APP = HOST + "gamecenter.apk";
}
