/*
 * Gives the game its player token and CDKey redemption; both read SharedPreferences or BaseNet
 * through Global.gameContext, which must be set first.
 */
package com.obtalor.gamecenter.sdk.offline.api;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtalor.gamecenter.sdk.offline.Global;
import com.obtalor.gamecenter.sdk.offline.config.URLConfig;
import com.obtalor.gamecenter.sdk.offline.net.BaseNet;
import com.obtalor.gamecenter.sdk.offline.utils.HttpClientUtil;

import java.util.List;
import java.util.UUID;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * SDK接口
 */
public class SdkAPI {

	/**
	 * 玩家令牌：单机游戏没有登录，第一次使用时生成并保存在游戏中
	 */
	public static String getToken() {
		// The token is created once as a random UUID and saved under "token" in the private
		// "sdk_token_file"; later calls return the saved value.
		SharedPreferences spf = Global.gameContext.getSharedPreferences("sdk_token_file", Context.MODE_PRIVATE);
		String token = spf.getString("token", "");
		if ("".equals(token)) {
			token = UUID.randomUUID().toString();
			spf.edit().putString("token", token).commit();
		}
		return token;
	}

	/**
	 * CDKey兑换，返回服务器结果的JSON文本，没有结果时返回null
	 */
	public static String getCDKey(String code) {
		// Runs the request on the calling thread and blocks until it ends, so call it off the main
		// thread; null comes back when postJSON fails or the reply is not JSON.
		List<BasicNameValuePair> params = new BaseNet(Global.gameContext).getBasicParams();
		params.add(new BasicNameValuePair("token", getToken()));
		params.add(new BasicNameValuePair("code", code));
		JSONObject json = HttpClientUtil.postJSON(URLConfig.URL_GET_CDKEY, params);
		return json == null ? null : json.toString();
	}
}
