/*
 * Represents a user message record and keeps a list of them persisted as a JSON array string in
 * SharedPreferences. The JSON constructor reads one record, and toJson writes records back under
 * the same keys. saveUserMsg combines both: it loads the stored array, sets isRead to 1 on
 * matching ids and rewrites the whole array. Global.gameContext must be set before saveUserMsg is
 * called.
 */
package com.obtalor.gamecenter.sdk.offline.models;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtalor.gamecenter.sdk.offline.Global;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserMsg {
	public int id;

	public String content;

	public String time;

	public String reward;

	public int type;

	public String baomin;

	/**
	 * 1 marks the message as read; 0 is the unread default and is also kept when the key is
	 * missing.
	 */
	public int isRead = 0;

	public int uuid = 0;

	public UserMsg() {
	}

	public UserMsg(JSONObject msgObj) {
		try {
			if (msgObj.has("id")) {
				id = msgObj.getInt("id");
			}
			if (msgObj.has("content")) {
				content = msgObj.getString("content");
			}

			if (msgObj.has("time")) {
				time = msgObj.getString("time");
			}

			if (msgObj.has("reward")) {
				reward = msgObj.getString("reward");
			}

			if (msgObj.has("type")) {
				type = msgObj.getInt("type");
			}
			if (msgObj.has("baomin")) {
				baomin = msgObj.getString("baomin");
			}
			if (msgObj.has("isRead")) {
				isRead = msgObj.getInt("isRead");
			}
			if (msgObj.has("uuid")) {
				uuid = msgObj.getInt("uuid");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Serializes the given list rather than this instance, whose own fields are not used. An empty
	 * list yields "[]", and a failure while building yields an empty string.
	 */
	public String toJson(ArrayList<UserMsg> datas) {
		try {
			JSONArray array = new JSONArray();
			for (int i = 0; i < datas.size(); i++) {
				UserMsg data = datas.get(i);
				JSONObject obj = new JSONObject();
				obj.put("id", data.id);
				obj.put("content", data.content);
				obj.put("time", data.time);
				obj.put("reward", data.reward);
				obj.put("type", data.type);
				obj.put("baomin", data.baomin);
				obj.put("isRead", data.isRead);
				obj.put("uuid", data.uuid);
				array.put(obj);
			}
			return array.toString();
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

	/** 将指定消息标记为已读并保存 */
	public void saveUserMsg(int msg_id) {
		SharedPreferences sp = Global.gameContext.getSharedPreferences("user_msg_file", Context.MODE_PRIVATE);
		String str = sp.getString("user_msg", "");
		ArrayList<UserMsg> userMsgs = new ArrayList<UserMsg>();
		// With nothing stored, the list stays empty and "[]" is written back.
		if (!"".equals(str)) {

			try {

				JSONArray arr = new JSONArray(str);
				for (int i = 0; i < arr.length(); i++) {
					JSONObject obj = arr.getJSONObject(i);
					UserMsg msg = new UserMsg(obj);
					// Every entry with the matching id is marked, so duplicate ids are all set to
					// read.
					if (msg.id == msg_id) {
						msg.isRead = 1;
					}
					userMsgs.add(msg);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		String json = toJson(userMsgs);

		if (null != sp) {
			SharedPreferences.Editor ed = sp.edit();
			ed.putString("user_msg", json);
			ed.commit();
		}

	}

}
