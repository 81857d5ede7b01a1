/*
 * Helpers for naming downloads, unzipping archives and creating folders.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具
 */
public class FileUtil {

	/** 下载地址中的文件名（最后一段路径） */
	public static String getFileNameFromDownloadUrl(String url) {
		// Without a slash, lastIndexOf gives -1 and the whole string is returned; a path ending in
		// /res/newyear.zip gives newyear.zip.
		return url.substring(url.lastIndexOf('/') + 1);
	}

	/** 解压zip文件到目标文件夹，保留其中的文件夹 */
	public static void Unzip(String zipPath, String destDir) throws Exception {
		ZipInputStream zin = new ZipInputStream(new FileInputStream(zipPath));
		try {
			ZipEntry entry;
			byte[] buffer = new byte[4096];
			while ((entry = zin.getNextEntry()) != null) {
				File file = new File(destDir, entry.getName());
				// An entry whose canonical path leaves destDir, such as ../x, aborts the unzip
				// with an exception; files already written stay in place.
				if (!file.getCanonicalPath().startsWith(new File(destDir).getCanonicalPath() + File.separator)) {
					throw new Exception("zip entry outside " + destDir + ": " + entry.getName());
				}
				if (entry.isDirectory()) {
					file.mkdirs();
					continue;
				}
				// Parent folders are made for entries listed without their directory entry;
				// existing files are overwritten.
				file.getParentFile().mkdirs();
				FileOutputStream out = new FileOutputStream(file);
				int len;
				while ((len = zin.read(buffer)) > 0) {
					out.write(buffer, 0, len);
				}
				out.close();
			}
		} finally {
			zin.close();
		}
	}

	/** 确保文件夹存在 */
	public static void sureDirExists(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}
}
