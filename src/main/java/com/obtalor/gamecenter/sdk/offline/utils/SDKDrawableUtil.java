/*
 * Loads an image packaged in the jar through JarResLoader, scales it by a factor with a matrix,
 * and wraps the result as a BitmapDrawable for the current context.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * SDK图片资源获取
 */
public class SDKDrawableUtil {
	private static SDKDrawableUtil instance = null;
	private Context context = null;

	public static SDKDrawableUtil getInstance(Context context) {
		if (instance == null) {
			instance = new SDKDrawableUtil();
		}
		// The context is replaced on every call, so the shared instance uses whichever context
		// asked last.
		instance.context = context;
		return instance;
	}

	public Drawable getDrawable(String path) {
		return getDrawable(path, 1f);
	}

	/** jar中的图片按比例缩放后的Drawable；没有图片时返回null */
	public Drawable getDrawable(String path, float scale) {
		// A null bitmap from the loader passes through getBitmap as null, which gives the null
		// return below.
		Bitmap bitmap = getBitmap(JarResLoader.getBitmap(context, path), scale);
		if (bitmap == null) {
			return null;
		}
		return new BitmapDrawable(context.getResources(), bitmap);
	}

	/** 按比例缩放的图片副本，null 仍返回 null */
	public Bitmap getBitmap(Bitmap bitmap, float scale) {
		if (bitmap == null) {
			return null;
		}
		Matrix matrix = new Matrix();
		matrix.postScale(scale, scale);
		// Filtering is on for smoother scaling; for example, scale 0.5 turns a 200x100 image into
		// 100x50.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
