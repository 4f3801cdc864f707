package cn.evritor.qiyu.util;

import java.util.regex.Pattern;

/**
 * Checks of what the user types.
 */
public class DataValidation {

	/** A mainland mobile number: 11 digits starting with 13 to 19. */
	public static boolean checkMobile(String mobile) {
		return Pattern.matches("^1[3-9]\\d{9}$", mobile);
	}

	/** A password: 6 to 16 digits or letters. */
	public static boolean isNumberOrLetter(String str) {
		return Pattern.matches("^[A-Za-z0-9]{6,16}$", str);
	}

	/** An invite id: 6 or 11 digits. */
	public static boolean isNumberSixOrElev(String str) {
		return Pattern.matches("^(\\d{6}|\\d{11})$", str);
	}
}
