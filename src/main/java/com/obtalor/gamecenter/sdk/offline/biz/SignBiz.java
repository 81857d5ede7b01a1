/*
 * Singleton that fetches sign-in data through SignNet, keeps the last successful result in
 * curSignData, records a per-user "already recorded" flag in its own preference file for each user
 * id, forwards award details to the server, and posts sign click logs from a background thread.
 * The context passed to the first getInstance call is the one used by every later method.
 */
package com.obtalor.gamecenter.sdk.offline.biz;

import android.content.Context;
import android.content.SharedPreferences;

import com.obtalor.gamecenter.sdk.offline.api.SdkAPI;
import com.obtalor.gamecenter.sdk.offline.models.SignData;
import com.obtalor.gamecenter.sdk.offline.net.SignNet;

import org.json.JSONObject;

public class SignBiz {
	private static SignBiz instance = null;
	private Context context = null;
	/** 当前活动数据*/
	public SignData curSignData = null;
	private SharedPreferences spf = null;
	private SignBiz(Context context) {
		this.context = context;
	}
	/**
	 * 获取单例对象实例
	 * @param context
	 * @return
	 */
	public static SignBiz getInstance(Context context){
		// The context given on later calls is ignored once the instance exists.
		if(instance==null){
			instance = new SignBiz(context);
		}
		return instance;
	}
	/**
	 * 获取签到信息
	 * @param token
	 * @return
	 */
	public SignData getSignInfo(String token){
		SignNet net = new SignNet(context);
		JSONObject jsonObj = net.getSignInfo(token);
		if(jsonObj!=null&&jsonObj.has("status")){
			try {
				int status = jsonObj.getInt("status");
				// Only a status of 1 with a "data" object replaces curSignData; any other reply or
				// a parse error leaves the previous value, so callers may get stale data or null.
				if(status==1&&jsonObj.has("data")){
					JSONObject dataObj = jsonObj.getJSONObject("data");
					if(dataObj!=null){
						curSignData = new SignData(dataObj);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return curSignData;
	}
	
	/**
	 * 是否已经记录了签到用户信息
	 * @param userId
	 * @return
	 */
	public boolean isRecordUserInfo(int userId){
		// False until setRecordUserInfo has run for the same user id.
		return getSharedPreferences(userId).getBoolean("is_user_record", false);
	}
	
	/**
	 * 设置已记录用户信息
	 * @param userId
	 */
	public void setRecordUserInfo(int userId){
		SharedPreferences.Editor editor = getSharedPreferences(userId).edit();
		editor.putBoolean("is_user_record", true);
		editor.commit();
	}
	
	/**
	 * 获取用户签到映射信息对象
	 * @return
	 */
	private SharedPreferences getSharedPreferences(int userId){
		// Each user id gets its own file, e.g. user 42 uses "sign_file_42", so flags never mix
		// between users.
		spf = context.getSharedPreferences("sign_file_"+userId, Context.MODE_PRIVATE);
		return spf;
	}
	
	
	/**
	 * 记录用户签到信息
	 * @param token
	 * @param giftId
	 * @param userName
	 * @param contactPhone
	 * @param contactAddress
	 * @param code
	 */
	public JSONObject awardInfo(String token, String giftId,String userName,
			String contactPhone, String contactAddress,String code) {
		SignNet net = new SignNet(context);
		// The net call takes its arguments in a different order from this method: phone, address
		// and name first, then token, gift id and code.
		return net.awardInfo(contactPhone, contactAddress, userName, token, giftId, code);
	}
	/**
	 * 发送签到点击事件日志
	 * @param clickType 点击的时候
	 */
	public void sendSignLog(final int clickType){
		// Runs off the calling thread, so the caller never waits for the log call; the click type
		// is captured as a final parameter for the thread.
		new Thread(){
			public void run() {
				LogBiz.getInstance(context).addGameClickLog(SdkAPI.getToken(), clickType, 108);
			};
		}.start();
	}
}
