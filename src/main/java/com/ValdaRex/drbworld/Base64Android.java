package com.ValdaRex.drbworld;

import android.util.Base64;

/**
 * Base64 인코딩
 */
public class Base64Android {

	/* 표준 Base64 문자열 (줄바꿈 없음) */
	public static String encodeBytes(byte[] source) {
		return Base64.encodeToString(source, Base64.NO_WRAP);
	}
}
