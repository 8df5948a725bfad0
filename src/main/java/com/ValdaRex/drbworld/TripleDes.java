package com.ValdaRex.drbworld;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES 암호화
 */

public class TripleDes {

	/** 키 */
	private String key;
	/** 초기화 */
	private String initializationVector;        // 64-bit initialization vector

	/**
	 * TDES 암호화
	 *
	 * @param key                   키
	 * @param initializationVector 초기화
	 */
	public TripleDes(String key, String initializationVector) {
		this.key = key;
		this.initializationVector = initializationVector;
	}

	/**
	 * TDES 3DES 암호화
	 *
	 * @param sPlain 일반 텍스트
	 * @return String : 암호화 텍스트
	 * @throws Exception 크립토그래피(코드) 예외처리
	 */
	public String encryptText(String sPlain) throws Exception {
		byte[] plainTextbytes = sPlain.getBytes();
		byte[] keyBytes = key.getBytes();
		byte[] initVectorBytes = initializationVector.getBytes();

		String transformation = "DESede/CBC/PKCS7Padding";
		Cipher cipher = Cipher.getInstance(transformation);

		// Initialize Cipher for ENCRYPT_MODE 
		cipher.init(Cipher.ENCRYPT_MODE
				, new SecretKeySpec(keyBytes, "DESede")
				, new IvParameterSpec(initVectorBytes));

		// Perform Encryption
		byte[] encrypted = cipher.doFinal(plainTextbytes);

		return Base64Android.encodeBytes(encrypted);
	}

	/**
	 * TDES 3DES 복호화
	 *
	 * @param sEncrypt 암호화 텍스트
	 * @return String : 복호화 결과의 Base64 문자열
	 * @throws Exception 크립토그래피(코드) 예외처리
	 */
	public String decryptText(String sEncrypt) throws Exception {
		byte[] cryptedbytes = android.util.Base64.decode(sEncrypt, android.util.Base64.DEFAULT);

		byte[] keyBytes = key.getBytes();
		byte[] initVectorBytes = initializationVector.getBytes();

		String transformation = "DESede/CBC/PKCS7Padding";
		Cipher cipher = Cipher.getInstance(transformation);

		// Initialize Cipher for DECRYPT_MODE 
		cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(keyBytes, "DESede")
				, new IvParameterSpec(initVectorBytes));

		// Perform Decryption
		byte[] decrypted = cipher.doFinal(cryptedbytes);

		return Base64Android.encodeBytes(decrypted);
	}

}
