/*
 * Hashes a string's UTF-8 bytes with MD5 and renders the 16-byte digest as lower-case hex.
 */
package cn.ixvanor.guangyubox.util;

import java.security.MessageDigest;

/**
 * MD5 摘要
 */
public class MD5 {

	// 返回 32 位小写十六进制串
	public static String md5Hash(String s) {
		StringBuilder sb = new StringBuilder();
		try {
			// "%02x" formats each byte as two digits from 0 to 255, so 16 bytes yield 32
			// characters.
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8")))
				sb.append(String.format("%02x", b));
		} catch (Exception e) {
			// On failure the partly built string is returned instead of an exception.
			e.printStackTrace();
		}
		return sb.toString();
	}
}
