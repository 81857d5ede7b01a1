/*
 * Treats external storage as usable only when its state is MEDIA_MOUNTED, so a read-only or
 * removed card counts as unavailable.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.os.Environment;

public class Tools {
	/** 外部存储是否可用 */
	public static boolean hasSdCard(Context context) {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}
}
