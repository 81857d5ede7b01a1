/*
 * Encrypts score text before it is sent.
 */
package com.obtalor.gamecenter.sdk.offline.utils;

import android.util.Base64;

import com.obtalor.gamecenter.sdk.offline.net.ScoreNet;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 积分加密：AES，密钥为 ScoreNet.MD5Key 的MD5，输出Base64文本
 */
public class EncryptUtil {
	public static String encrypt(String content) {
		try {
			// MD5 yields 16 bytes, so this is AES-128; with ECB the same input always gives the
			// same output.
			byte[] key = MessageDigest.getInstance("MD5").digest(ScoreNet.MD5Key.getBytes("UTF-8"));
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
			return Base64.encodeToString(cipher.doFinal(content.getBytes("UTF-8")), Base64.NO_WRAP);
		} catch (Exception e) {
			Log.printStackTrace(e);
			// Any failure returns null, so callers must handle null.
			return null;
		}
	}
}
