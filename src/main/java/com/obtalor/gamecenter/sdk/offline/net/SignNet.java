/*
 * Posts code-lookup and recipient-details requests and returns the server's JSON reply, or null
 * when the request throws. getSignInfo attaches the current token from SdkAPI. awardInfo packs the
 * recipient details into one JSON string and sends it as the data parameter.
 */
package com.obtalor.gamecenter.sdk.offline.net;

import android.content.Context;

import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.config.URLConfig;
import com.obtalor.gamecenter.sdk.offline.utils.HttpClientUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class SignNet extends BaseNet {

	public SignNet(Context ctx) {
		super(ctx);

	}

	/**
	 * 获取新手礼包码详细信息
	 * @param code 礼包码
	 */
	public JSONObject getSignInfo(String code) {
		JSONObject obj = null;
		try {
			List<BasicNameValuePair> params = getBasicParams();
			// An empty code leaves the parameter out, but a null code is still added.
			if (!"".equals(code)) {
				params.add(new BasicNameValuePair("code", code));
			}
			params.add(new BasicNameValuePair("token", SdkAPI.getToken()));
			obj = HttpClientUtil.postJSON(URLConfig.URL_GET_ADD_CODE_INFO, params);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}

	/** 上传实物奖励的详细收货信息 */
	public JSONObject awardInfo(String phone, String address, String username, String activity_name, String reward_name, String key_word) {
		JSONObject obj = null;
		try {
			JSONObject msg = new JSONObject();
			msg.put("phone", phone);
			msg.put("address", address);
			msg.put("username", username);
			msg.put("activity_name", activity_name);
			msg.put("reward_name", reward_name);
			msg.put("keyword", key_word);
			// id is the same fixed value on every call, whatever the arguments.
			msg.put("id", "10001");
			List<BasicNameValuePair> params = getBasicParams();
			params.add(new BasicNameValuePair("data", msg.toString()));

			obj = HttpClientUtil.postJSON(URLConfig.URL_GET_REAL_GOODS, params);

		} catch (Exception e) {
			e.printStackTrace();
		}
		return obj;
	}
}
