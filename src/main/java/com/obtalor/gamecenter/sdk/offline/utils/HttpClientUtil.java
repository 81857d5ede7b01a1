/*
 * Sends form-encoded POST requests and parses each reply as one JSON object.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * 网络请求工具
 */
public class HttpClientUtil {

	/**
	 * 以UTF-8表单POST参数，返回结果解析成的JSON；连不上服务器或结果不是JSON时返回null
	 */
	public static JSONObject postJSON(String url, List<BasicNameValuePair> params) {
		HttpURLConnection conn = null;
		try {
			StringBuilder body = new StringBuilder();
			for (BasicNameValuePair pair : params) {
				if (body.length() > 0) {
					body.append('&');
				}
				// Null values are sent as empty strings; for example, name "a b" with value "x&y"
				// becomes a+b=x%26y.
				String value = pair.getValue() == null ? "" : pair.getValue();
				body.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			conn = (HttpURLConnection) new URL(url).openConnection();
			// 10 s to connect and 20 s per read, so a server that does not answer blocks the
			// calling thread for up to that long.
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			conn.setRequestMethod("POST");
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			out.write(body.toString().getBytes("UTF-8"));
			out.close();

			// For error status codes this call throws, so those replies also end as null.
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream result = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				result.write(buffer, 0, len);
			}
			in.close();
			return new JSONObject(result.toString("UTF-8"));
		} catch (Exception e) {
			// Network errors, HTTP errors and JSON parse errors all become null here.
			Log.printStackTrace(e);
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
