/*
 * Produces the two form values an upload needs. The signature is an MD5 over text built from the
 * policy, and Uploader posts both as form fields.
 */
package com.nordenia.superseller.utils;

import java.security.MessageDigest;

import org.json.JSONObject;

import android.util.Base64;

/**
 * 又拍云表单API的policy与签名
 */
public class UpYunUtils {

	/**
	 * 生成policy：JSON {bucket, save-key, expiration} 的Base64
	 * @param saveKey 保存路径，如"/10001.txt"
	 * @param expiration 过期时间（UNIX秒）
	 * @param bucket 空间名
	 */
	public static String makePolicy(String saveKey, long expiration, String bucket) throws Exception {
		JSONObject json = new JSONObject();
		json.put("bucket", bucket);
		json.put("save-key", saveKey);
		json.put("expiration", expiration);
		return Base64.encodeToString(json.toString().getBytes("UTF-8"), Base64.NO_WRAP);
	}

	/**
	 * 签名：md5(policy + "&" + 表单API密钥)，小写十六进制
	 */
	public static String signature(String source) throws Exception {
		MessageDigest md5 = MessageDigest.getInstance("MD5");
		byte[] digest = md5.digest(source.getBytes("UTF-8"));
		StringBuilder sb = new StringBuilder();
		for (byte b : digest) {
			// Masking to 0..255 makes negative bytes print as two hex digits, for example -1
			// becomes "ff". The 16 MD5 bytes give 32 characters.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}
}
