package cn.evritor.qiyu.util;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.math.BigDecimal;

public class StringUtil {

	/**
	 * True for null and "".
	 */
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * The upper-case first pinyin letter of each Chinese character, other characters as they
	 * are (upper-cased): "北京" gives "BJ".
	 */
	public static String converterToFirstSpell(String chines) {
		StringBuilder sb = new StringBuilder();
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		for (char c : chines.toCharArray()) {
			String[] pinyin = null;
			if (c > 128) {
				try {
					pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					e.printStackTrace();
				}
			}
			if (pinyin != null && pinyin.length > 0) {
				sb.append(pinyin[0].charAt(0));
			} else {
				sb.append(Character.toUpperCase(c));
			}
		}
		return sb.toString();
	}

	/**
	 * The whole part: 23.7f gives "23".
	 */
	public static String floatToInt(float f) {
		return String.valueOf((int) f);
	}

	/**
	 * The digits after the point: 23.75f gives "75", 23f gives "0".
	 */
	public static String floatToDecimal(float f) {
		String str = new BigDecimal(Float.toString(Math.abs(f))).toPlainString();
		int index = str.indexOf('.');
		return index < 0 ? "0" : str.substring(index + 1);
	}

	public static int doubleToInt(double d) {
		return (int) d;
	}

	/**
	 * The first digit after the point: 23.78 gives 7.
	 */
	public static int doubleToDecimal1(double d) {
		BigDecimal b = new BigDecimal(Double.toString(Math.abs(d))).setScale(1, BigDecimal.ROUND_DOWN);
		return b.subtract(new BigDecimal(b.intValue())).movePointRight(1).intValue();
	}

	/**
	 * Pads a number to at least two digits: "7" gives "07".
	 */
	public static String getDoubleString(String str) {
		return str.length() < 2 ? "0" + str : str;
	}

	/**
	 * Seconds as "HH:mm:ss": "3725" gives "01:02:05".
	 */
	public static String getTimeFormateFromString(String seconds) {
		long time = Long.parseLong(seconds);
		return String.format("%02d:%02d:%02d", time / 3600, time % 3600 / 60, time % 60);
	}
}
