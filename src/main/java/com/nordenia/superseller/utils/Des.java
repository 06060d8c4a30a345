/*
 * Encrypts and decrypts short strings with DES under a key built once in the constructor,
 * returning Base64 text without line breaks. Each call creates its own Cipher, and decode trims
 * its input before Base64 decoding.
 */
package com.nordenia.superseller.utils;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;

import android.util.Base64;

/**
 * 绑定用户密码的DES加解密（DES/ECB/PKCS5Padding，固定密钥），
 * 密文以不换行的Base64字符串保存在SharedPreferences中。
 */
public class Des {

	private static final String KEY = "SuperSlr";

	private static final String TRANSFORMATION = "DES/ECB/PKCS5Padding";

	private SecretKey key;

	public Des() throws Exception {
		SecretKeyFactory factory = SecretKeyFactory.getInstance("DES");
		// DESKeySpec needs at least 8 key bytes and uses the first 8.
		key = factory.generateSecret(new DESKeySpec(KEY.getBytes("UTF-8")));
	}

	/**
	 * 加密
	 * @param plain 明文密码
	 * @return Base64密文
	 */
	public String encode(String plain) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] data = cipher.doFinal(plain.getBytes("UTF-8"));
		return Base64.encodeToString(data, Base64.NO_WRAP);
	}

	/**
	 * 解密
	 * @param dark Base64密文
	 * @return 明文密码
	 */
	public String decode(String dark) throws Exception {
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.DECRYPT_MODE, key);
		// Trimming lets stored text with surrounding whitespace decode. Text that was not made by
		// encode fails in doFinal or in the Base64 step and throws.
		byte[] data = cipher.doFinal(Base64.decode(dark.trim(), Base64.NO_WRAP));
		return new String(data, "UTF-8");
	}
}
