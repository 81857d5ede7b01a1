/*
 * Fetches notification settings and messages from the server and reports message events back.
 * getNotifyData posts the basic parameters and falls back to the cached response when the post
 * returns null. It then stores the switch flag through PlayerConfig, turns each message_list entry
 * into a NotifyInfo via NotifyInfo.parse, and caches whichever response it used. pushMsgOpen and
 * pushMessage each send one message id and return the raw response text.
 */
package com.obtalor.gamecenter.sdk.offline.net;

import android.content.Context;

import com.obtalor.gamecenter.sdk.offline.models.NotifyInfo;
import com.obtalor.gamecenter.sdk.offline.utils.DataFileUtil;
import com.obtalor.gamecenter.sdk.offline.utils.HttpClientUtil;
import com.obtalor.gamecenter.sdk.offline.utils.Log;
import com.obtalor.gamecenter.sdk.offline.utils.PlayerConfig;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyNet extends BaseNet {

	public NotifyNet(Context ctx) {
		super(ctx);
	}

	/** 上报推送消息被打开 */
	public String pushMsgOpen(int id) {
		// Returns the response JSON as text, or an empty string when the request throws. A null
		// response also throws at json.toString() and is caught the same way.
		String url = "http://users.example:8100/game/pushMsgOpen";
		String result = "";
		List<BasicNameValuePair> params = getBasicParams(url);
		params.add(new BasicNameValuePair("msgId", String.valueOf(id)));

		try {
			JSONObject json = HttpClientUtil.postJSON(url, params);
			Log.i("debug", "pushMsgOpen" + json.toString());
			result = json.toString();
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return result;
	}
	public String pushMessage(int id) {
		// Same flow as pushMsgOpen against a different endpoint, with the same empty-string result
		// on failure.
		String url = "http://users.example:8100/game/pushMessage";
		String result = "";
		List<BasicNameValuePair> params = getBasicParams(url);
		params.add(new BasicNameValuePair("msgId", String.valueOf(id)));

		try {
			JSONObject json = HttpClientUtil.postJSON(url, params);
			Log.i("debug", "pushMessage" + json.toString());
			result = json.toString();
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
		return result;
	}
	public ArrayList<NotifyInfo> getNotifyData() {
		ArrayList<NotifyInfo> infos = new ArrayList<NotifyInfo>();
		String url = "http://users.example:8100/bigbear/pushMsg";

		List<BasicNameValuePair> params = getBasicParams(url);
		try {
			JSONObject json = HttpClientUtil.postJSON(url, params);
			if (json == null) {
				// fall back to the locally cached notify data
				String str =DataFileUtil.getNotifyData(mContext);
				try {
					// An unreadable cache leaves json null, so the method returns an empty list.
					json = new JSONObject(str);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			if (json != null && json.has("data")) {
				JSONObject data = json.getJSONObject("data");
				if (data.has("switch")) {
					// Only a switch value of 1 turns notifications on; any other number saves
					// false.
					boolean shouldNotify = data.getInt("switch") == 1;
					PlayerConfig.saveShouldNotify(mContext, shouldNotify);
				}
				if (data.has("message_list")) {
					JSONArray array = data.getJSONArray("message_list");
					if (array != null) {
						NotifyInfo info = null;
						int len = array.length();
						for (int i = 0; i < len; i++) {
							JSONObject obj = array.getJSONObject(i);
							// Entries that parse rejects come back null and are dropped, so the
							// list can be shorter than message_list.
							info = NotifyInfo.parse(mContext, obj);
							if (info != null) {
								infos.add(info);
							}
						}
					}
				}
				// The response used is written to the cache even when it came from the cache, so a
				// later offline call reads the same data.
				DataFileUtil.save(mContext, json.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return infos;
	}

}
