/*
 * Wraps three score-related server calls: uploading a score, spending coins and fetching ranking
 * data. Each call builds the shared basic parameters, adds optional fields only when they carry a
 * value, posts them, and copies the reply's status and data into a fresh ProtocolHead. On a null
 * reply or a thrown exception, the ProtocolHead is returned with whatever it held at that point,
 * so callers see its defaults.
 */
package com.obtalor.gamecenter.sdk.offline.net;

import android.content.Context;

import com.obtalor.gamecenter.sdk.offline.config.URLConfig;
import com.obtalor.gamecenter.sdk.offline.models.ProtocolHead;
import com.obtalor.gamecenter.sdk.offline.models.Token;
import com.obtalor.gamecenter.sdk.offline.utils.EncryptUtil;
import com.obtalor.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.obtalor.gamecenter.sdk.offline.utils.Log;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ScoreNet extends BaseNet {

	private Context mContext = null;

	public static final String MD5Key = "MD5_KEY_PLACEHOLDER";

	public ScoreNet(Context context) {
		super(context);
		mContext = context;
	}

	/** 上传玩家积分 */
	public ProtocolHead uploadScore(Token token, String uuid, int score, String extraStr, int boss, int plane, int type) {
		String url = URLConfig.URL_UPLOAD_SCORE;
		ProtocolHead ph = new ProtocolHead();
		List<BasicNameValuePair> params = getBasicParams();
		if (token != null && token.value != null)
			params.add(new BasicNameValuePair("token", token.value));

		// The score is sent encrypted by EncryptUtil, while the other numbers are sent as plain
		// decimal strings.
		String scoreMsg = EncryptUtil.encrypt(String.valueOf(score));
		params.add(new BasicNameValuePair("score", scoreMsg));
		if (uuid != null)
			params.add(new BasicNameValuePair("uuid", uuid));

		// Negative boss or plane values leave the parameter out; 0 is still sent.
		if (boss >= 0) {
			params.add(new BasicNameValuePair("boss", String.valueOf(boss)));
		}
		if (plane >= 0) {
			params.add(new BasicNameValuePair("plane", String.valueOf(plane)));
		}
		// type is always sent, without a range check.
		params.add(new BasicNameValuePair("type", String.valueOf(type)));
		try {
			JSONObject result = HttpClientUtil.postJSON(url, params);
			if (result != null) {
				Log.d("debug", result.toString());
				if (result.has("status")) {
					ph.status = result.getInt("status");
				}
				if (result.has("data")) {
					ph.msg = result.getString("data");
				}
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return ph;
	}

	/** 消耗金币 */
	public ProtocolHead consumeCoin(Token token, String data) {
		String url = URLConfig.URL_CONSUME_COIN;
		ProtocolHead ph = new ProtocolHead();
		List<BasicNameValuePair> params = getBasicParams();
		params.add(new BasicNameValuePair("score", data));
		// Without a token, no request is made and the blank ProtocolHead comes back. Only status
		// is read from the reply, never data.
		if (token != null && token.value != null) {
			params.add(new BasicNameValuePair("token", token.value));
			try {
				JSONObject result = HttpClientUtil.postJSON(url, params);
				if (result != null) {
					if (result.has("status")) {
						ph.status = result.getInt("status");
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return ph;
	}

	public ProtocolHead getRankData(Token token, int city, int rtype, int limit) {
		Log.i("Unity", "start to getData at " + System.currentTimeMillis());
		String url = URLConfig.URL_GET_RANK_DATA;
		ProtocolHead ph = new ProtocolHead();
		List<BasicNameValuePair> params = getBasicParams();
		if (token != null && token.value != null) {
			params.add(new BasicNameValuePair("token", token.value));
		}
		// A city of 0 or below leaves the city parameter out.
		if (city > 0) {
			params.add(new BasicNameValuePair("city", String.valueOf(city)));
		}
		params.add(new BasicNameValuePair("rtype", String.valueOf(rtype)));
		params.add(new BasicNameValuePair("limit", String.valueOf(limit)));
		try {
			JSONObject result = HttpClientUtil.postJSON(url, params);
			// Unlike uploadScore, data and status are read without has() checks, so a reply
			// missing either key throws and leaves ph partly filled. A null reply sets msg to an
			// empty string.
			if (result != null) {
				ph.msg = result.getString("data");
				ph.status = result.getInt("status");
			} else {
				ph.msg = "";
			}
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return ph;
	}
}
