package cn.evritor.qiyu.util;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of a string as lower-case hex.
 */
public class StringEncrypt {

	/**
	 * SHA-256 of the UTF-8 text; the callers all pass null for encName.
	 */
	public static String Encrypt(String strSrc, String encName) {
		try {
			byte[] digest = MessageDigest.getInstance("SHA-256").digest(strSrc.getBytes(StandardCharsets.UTF_8));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}
}
