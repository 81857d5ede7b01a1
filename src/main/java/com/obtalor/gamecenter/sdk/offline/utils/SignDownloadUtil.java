/*
 * Downloads the companion app package on a background thread into the SDK directory and, when the
 * download reports success, opens the system installer for that file. The static isLoading flag is
 * raised before the thread starts and lowered in finally, so it reads true only while a download
 * is in progress, whether or not that download succeeds.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.obtalor.gamecenter.sdk.offline.config.URLConfig;

import java.io.File;

/**
 * 下载签到用的伴侣应用并启动安装
 */
public class SignDownloadUtil {
	/** 下载进行中 */
	public static boolean isLoading = false;
	private static SignDownloadUtil instance = null;
	private Context context = null;

	private SignDownloadUtil(Context context) {
		this.context = context;
	}

	public static SignDownloadUtil getInstance(Context context) {
		if (instance == null) {
			// The context given on the first call is kept; contexts passed later are ignored.
			instance = new SignDownloadUtil(context);
		}
		return instance;
	}

	public void updateGame() {
		// This is set on the calling thread before the worker starts, so a check right after
		// updateGame already sees true.
		isLoading = true;
		new Thread() {
			@Override
			public void run() {
				try {
					ImageDownloader downloader = new ImageDownloader(context);
					String dir = downloader.getSdkPath();
					if (downloader.downloadFile(dir, URLConfig.URL_COMPANION_APP)) {
						// The file name comes from the same URL the downloader used, which is how
						// the installer intent finds the downloaded file.
						File apk = new File(dir, FileUtil.getFileNameFromDownloadUrl(URLConfig.URL_COMPANION_APP));
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setDataAndType(Uri.fromFile(apk), "application/vnd.android.package-archive");
						// The stored context may not be an activity, and starting an activity from
						// such a context needs a new task.
						intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						context.startActivity(intent);
					}
				} catch (Exception e) {
					Log.printStackTrace(e);
				} finally {
					isLoading = false;
				}
			}
		}.start();
	}
}
