package com.ValdaRex.drbworld;

import android.util.Base64;

import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES-256 암호화 (MDM 서버 통신)
 * The key is 32 characters, used as the 256-bit key; its first 16 bytes are the IV.
 * The cipher text is URL-safe Base64 without padding, so it goes into a form body unencoded.
 */
public class AES256Cipher {

	private static final String KEY_CHARS = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789";
	private static final int BASE64_FLAGS = Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING;

	/* 키 생성 */
	public static String AES_GenerateKey() {
		SecureRandom random = new SecureRandom();
		StringBuilder key = new StringBuilder();

		for (int i = 0; i < 32; i++) {
			key.append(KEY_CHARS.charAt(random.nextInt(KEY_CHARS.length())));
		}

		return key.toString();
	}

	/* 암호화 */
	public static String AES_Encode(String str, String key) throws Exception {
		byte[] encrypted = cipher(Cipher.ENCRYPT_MODE, key).doFinal(str.getBytes("UTF-8"));
		return Base64.encodeToString(encrypted, BASE64_FLAGS);
	}

	/* 복호화 */
	public static String AES_Decode(String str, String key) throws Exception {
		byte[] decrypted = cipher(Cipher.DECRYPT_MODE, key).doFinal(Base64.decode(str.trim(), BASE64_FLAGS));
		return new String(decrypted, "UTF-8");
	}

	private static Cipher cipher(int mode, String key) throws Exception {
		byte[] keyData = key.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
		cipher.init(mode, new SecretKeySpec(keyData, "AES"), new IvParameterSpec(Arrays.copyOf(keyData, 16)));
		return cipher;
	}
}
