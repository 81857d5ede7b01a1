/*
 * Treats a package as installed when the package manager returns its info; any exception,
 * including the not-found case, gives false.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;

/**
 * 系统调用
 */
public class SysCaller {
	/** 是否安装了指定包名的应用 */
	public static boolean isInstall(Context context, String pkg) {
		try {
			context.getPackageManager().getPackageInfo(pkg, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}
}
