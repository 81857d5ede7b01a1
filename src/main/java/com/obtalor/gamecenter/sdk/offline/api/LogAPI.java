/*
 * Keeps one page-log record in static fields: initLogT clears them, the setters fill them, and
 * sendLogT copies them, with the package name and player token, into form parameters that a new
 * thread posts. The fields are shared by all callers, so one record should be built and sent
 * before the next initLogT.
 */
package com.obtalor.gamecenter.sdk.offline.api;

import com.obtalor.gamecenter.sdk.offline.Global;
import com.obtalor.gamecenter.sdk.offline.config.URLConfig;
import com.obtalor.gamecenter.sdk.offline.net.BaseNet;
import com.obtalor.gamecenter.sdk.offline.utils.HttpClientUtil;

import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 界面日志：initLogT 开始一条，设置各字段后 sendLogT 发送
 */
public class LogAPI {
	private static int pageType;
	private static String pageFrom;
	private static String pageTo;
	private static String pageRemark;

	/**
	 * Resets type to 0 and the texts to empty strings, so any field not set afterwards goes out as
	 * 0 or empty.
	 */
	public static void initLogT(int logType) {
		pageType = 0;
		pageFrom = "";
		pageTo = "";
		pageRemark = "";
	}

	public static void setPageType(int type) {
		pageType = type;
	}

	public static void setPageFrom(String from) {
		pageFrom = from;
	}

	public static void setPageTo(String to) {
		pageTo = to;
	}

	public static void setPageRemark(String remark) {
		pageRemark = remark;
	}

	/** 在工作线程上发送当前日志 */
	public static void sendLogT(int logType, String extra) {
		// Parameters are built on the calling thread, so the values sent are the ones set at call
		// time. Global.gameContext must already be set. The server reply is discarded.
		final List<BasicNameValuePair> params = new BaseNet(Global.gameContext).getBasicParams();
		params.add(new BasicNameValuePair("token", SdkAPI.getToken()));
		params.add(new BasicNameValuePair("log_type", String.valueOf(logType)));
		params.add(new BasicNameValuePair("page_type", String.valueOf(pageType)));
		params.add(new BasicNameValuePair("page_from", pageFrom));
		params.add(new BasicNameValuePair("page_to", pageTo));
		params.add(new BasicNameValuePair("page_remark", pageRemark));
		params.add(new BasicNameValuePair("extra", extra));
		new Thread() {
			@Override
			public void run() {
				HttpClientUtil.postJSON(URLConfig.URL_PAGE_LOG, params);
			}
		}.start();
	}
}
