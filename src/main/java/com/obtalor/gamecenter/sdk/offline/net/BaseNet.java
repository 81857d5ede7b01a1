/*
 * Supplies the parameter list that requests start from, holding the game's package name taken from
 * the given context.
 */
package com.obtalor.gamecenter.sdk.offline.net;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

/**
 * 网络接口基类
 */
public class BaseNet {
	protected Context mContext = null;

	public BaseNet(Context context) {
		mContext = context;
	}

	/** 每个请求都带的参数：游戏包名 */
	public List<BasicNameValuePair> getBasicParams() {
		// A fresh mutable list is made on each call, so callers can append their own parameters.
		List<BasicNameValuePair> params = new ArrayList<BasicNameValuePair>();
		params.add(new BasicNameValuePair("package", mContext.getPackageName()));
		return params;
	}

	/**
	 * The url is not read; the result is the same as getBasicParams().
	 */
	public List<BasicNameValuePair> getBasicParams(String url) {
		return getBasicParams();
	}
}
