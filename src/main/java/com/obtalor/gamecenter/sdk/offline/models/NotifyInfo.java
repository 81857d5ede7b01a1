/*
 * Turns one pushed-message JSON object into a NotifyInfo, choosing between a package name and a
 * web URL by its type. parse returns null for null input, a missing type or any parse error, so
 * callers can simply skip null results.
 */
package com.obtalor.gamecenter.sdk.offline.models;

import android.content.Context;

import java.text.SimpleDateFormat;

import org.json.JSONObject;

public class NotifyInfo {
	/**
	 * These type values are compared in parse: TYPE_OPEN_WEB sends the pkgName key into url, and
	 * every other type sends it into pkgName.
	 */
	public static final int TYPE_OPEN_GAME = 0;
	public static final int TYPE_OPEN_WEB = 1;

	public static final String P_ID = "id";
	public static final String P_TITILE = "title";
	public static final String P_TYPE = "type";
	public static final String P_PKGNAME = "pkgName";
	public static final String P_CONTENT = "name";
	public static final String P_TIME = "time";

	public int id;
	public String title;
	public String pkgName;
	public String url;
	public String content;
	public int type;
	/**
	 * Epoch milliseconds parsed from the time string; left at 0 when the key is absent.
	 */
	public long showTime;

	public static NotifyInfo parse(Context context, JSONObject data) {
		NotifyInfo info = null;
		try {
			if (data != null) {
				info = new NotifyInfo();
				if (data.has(P_TIME)) {
					// A time string that does not match this pattern throws here, and the catch
					// below discards the whole message.
					SimpleDateFormat sdf = new SimpleDateFormat("yyy-MM-dd HH:mm:ss");
					info.showTime = sdf.parse(data.getString(P_TIME)).getTime();
				}
				if (data.has(P_ID)) {
					info.id = data.getInt(P_ID);
				}
				if (data.has(P_TYPE)) {
					info.type = data.getInt(P_TYPE);

					if (data.has(P_TITILE)) {
						info.title = data.getString(P_TITILE);
					}

					if (data.has(P_CONTENT)) {
						info.content = data.getString(P_CONTENT);
					}

					if (data.has(P_PKGNAME)) {
						if (info.type == TYPE_OPEN_WEB) {
							info.url = data.getString(P_PKGNAME);
						} else {
							info.pkgName = data.getString(P_PKGNAME);
							// An empty package name falls back to the host app's own package, as
							// does a missing key in the else branch below.
							if (info.pkgName == null || "".equals(info.pkgName)) {
								info.pkgName = context.getPackageName();
							}
						}
					} else {
						info.pkgName = context.getPackageName();
					}
				} else {
					// a message without a type is discarded
					info = null;
				}
			}
		} catch (Exception e) {
			info = null;
		}
		return info;
	}
}
