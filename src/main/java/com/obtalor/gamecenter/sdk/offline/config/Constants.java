/*
 * Holds the SDK folder name that ImageDownloader appends to the storage root.
 */
package com.obtalor.gamecenter.sdk.offline.config;

public class Constants {
	/** SDK文件夹名称 */
	public static final String PATH_CONFIG = "gamecenter/";
}
