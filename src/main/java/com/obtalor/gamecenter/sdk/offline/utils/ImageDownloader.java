/*
 * Finds the SDK folder and downloads a URL into a folder, naming the file after the URL's last
 * path segment.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.os.Environment;

import com.obtalor.gamecenter.sdk.offline.config.Constants;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 文件下载：保存到SDK文件夹
 */
public class ImageDownloader {
	private Context mContext = null;

	public ImageDownloader(Context context) {
		mContext = context;
	}

	/** SDK文件夹：有外部存储时在外部存储，否则在应用数据目录 */
	public String getSdkPath() {
		String filePath;
		// Tools.hasSdCard chooses external storage; otherwise the app's data folder is used. In
		// both cases the folder is created before the path is returned.
		if (Tools.hasSdCard(mContext)) {
			filePath = Environment.getExternalStorageDirectory().getPath() + "/" + Constants.PATH_CONFIG;
		} else {
			filePath = "/data/data/" + mContext.getPackageName() + "/" + Constants.PATH_CONFIG;
		}
		FileUtil.sureDirExists(filePath);
		return filePath;
	}

	/** 下载url到dir，文件名取自url；成功返回true */
	public boolean downloadFile(String dir, String url) {
		HttpURLConnection conn = null;
		File file = new File(dir, FileUtil.getFileNameFromDownloadUrl(url));
		try {
			FileUtil.sureDirExists(dir);
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(10 * 1000);
			conn.setReadTimeout(20 * 1000);
			// A non-200 reply returns false before the file is opened, so nothing is written.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return false;
			}
			InputStream in = conn.getInputStream();
			// An existing file with the same name is overwritten.
			FileOutputStream out = new FileOutputStream(file);
			byte[] buffer = new byte[4096];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			return true;
		} catch (Exception e) {
			Log.printStackTrace(e);
			// A partial file is deleted on any failure, so a later check does not find half a
			// download.
			file.delete();
			return false;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}
}
