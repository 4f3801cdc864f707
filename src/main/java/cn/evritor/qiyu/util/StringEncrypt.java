package cn.evritor.qiyu.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Digest of a string as lower-case hex.
 */
public class StringEncrypt {

	/**
	 * encName names the digest ("MD5", "SHA-1", ...); null or "" means SHA-256. The text is
	 * taken as UTF-8. Returns null for an unknown digest.
	 */
	public static String Encrypt(String strSrc, String encName) {
		if (encName == null || encName.equals("")) {
			encName = "SHA-256";
		}
		try {
			MessageDigest md = MessageDigest.getInstance(encName);
			byte[] digest = md.digest(strSrc.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : digest) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
			return null;
		} catch (java.io.UnsupportedEncodingException e) {
			e.printStackTrace();
			return null;
		}
	}
}
