package cn.evritor.qiyu.util;

/**
 * Matching of the index letters of an indexed list.
 */
public class StringMatcher {

	/** True when keyword occurs in value. */
	public static boolean match(String value, String keyword) {
		return value.contains(keyword);
	}
}
