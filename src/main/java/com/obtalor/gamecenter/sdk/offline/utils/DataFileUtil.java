/*
 * Stores one text blob in a private app file and reads it back, both as UTF-8.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.FileOutputStream;

/**
 * 推送消息数据的本地缓存
 */
public class DataFileUtil {
	private static final String NOTIFY_FILE = "notify_data";

	public static void save(Context context, String data) {
		try {
			// MODE_PRIVATE truncates the file, so each save replaces the earlier text; failures
			// are only logged.
			FileOutputStream out = context.openFileOutput(NOTIFY_FILE, Context.MODE_PRIVATE);
			out.write(data.getBytes("UTF-8"));
			out.close();
		} catch (Exception e) {
			Log.printStackTrace(e);
		}
	}

	/** 没有缓存时返回 "" */
	public static String getNotifyData(Context context) {
		try {
			FileInputStream in = context.openFileInput(NOTIFY_FILE);
			ByteArrayOutputStream data = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				data.write(buffer, 0, len);
			}
			in.close();
			return data.toString("UTF-8");
		} catch (Exception e) {
			// A missing file and a read error both return "", so callers cannot tell empty data
			// from no data.
			return "";
		}
	}
}
