/*
 * Decodes images packed inside the SDK's own jar, loaded through its class loader.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;

/**
 * 读取打包在SDK jar中的图片
 */
public class JarResLoader {
	/** path 如 assets/sign/draw_progress.png；没有时返回null */
	public static Bitmap getBitmap(Context context, String path) {
		InputStream in = JarResLoader.class.getClassLoader().getResourceAsStream(path);
		if (in == null) {
			return null;
		}
		try {
			// decodeStream returns null for data it cannot decode; the stream is closed in both
			// cases.
			return BitmapFactory.decodeStream(in);
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				Log.printStackTrace(e);
			}
		}
	}
}
