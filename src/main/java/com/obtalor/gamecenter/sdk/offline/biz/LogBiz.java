/*
 * Posts click logs to the click-log endpoint through one shared instance; each request blocks the
 * calling thread, and its reply is dropped.
 */
package com.obtalor.gamecenter.sdk.offline.biz;

import android.content.Context;

import com.obtalor.gamecenter.sdk.offline.config.URLConfig;
import com.obtalor.gamecenter.sdk.offline.net.BaseNet;
import com.obtalor.gamecenter.sdk.offline.utils.HttpClientUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 点击日志。page 107 付费验证（clickType 0 取消，1 失败，2 通过，3 返回键），108 签到页（1 去签到，2 签到码兑换成功）
 */
public class LogBiz {
	private static LogBiz instance = null;
	private Context context = null;

	private LogBiz(Context context) {
		this.context = context;
	}

	/**
	 * Only the first context passed is kept; context arguments on later calls are ignored.
	 */
	public static LogBiz getInstance(Context context) {
		if (instance == null) {
			instance = new LogBiz(context);
		}
		return instance;
	}

	/**
	 * Same as the four-argument form, with times sent as 0.
	 */
	public void addGameClickLog(String token, int clickType, int page) {
		addGameClickLog(token, clickType, page, 0);
	}

	/** 调用者已在工作线程上 */
	public void addGameClickLog(String token, int clickType, int page, int times) {
		List<BasicNameValuePair> params = new BaseNet(context).getBasicParams();
		params.add(new BasicNameValuePair("token", token));
		params.add(new BasicNameValuePair("click_type", String.valueOf(clickType)));
		params.add(new BasicNameValuePair("page", String.valueOf(page)));
		params.add(new BasicNameValuePair("times", String.valueOf(times)));
		HttpClientUtil.postJSON(URLConfig.URL_CLICK_LOG, params);
	}
}
