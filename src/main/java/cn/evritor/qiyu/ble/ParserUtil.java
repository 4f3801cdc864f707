/*
 * Static conversions for BLE payloads and no shared state beyond HEX_CHAR_TABLE. It converts bytes
 * to and from hex text, hex text to int arrays, a long to big-endian bytes and hex to an IEEE 754
 * float. It also swaps byte order, encodes a string's characters as hex, pads to four hex digits
 * and decodes null-terminated hex to text.
 */
package cn.evritor.qiyu.ble;

import com.lidroid.xutils.util.LogUtils;

import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;

public class ParserUtil {

	/**
	 * Lookup from a nibble value 0–15 to its lower-case hex digit.
	 */
	static final char[] HEX_CHAR_TABLE = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e',
			'f' };

	/**
	 * byte[] 转 Hex String
	 * 
	 * @return Hex String
	 */
	public static String byteArray2HexString(byte[] bytes) {
		String HexStr = null;
		if (bytes != null) {
			StringBuilder sb = new StringBuilder(bytes.length * 2);
			for (byte b : bytes) {
				// Writes the high nibble, then the low one, so 0x1F gives "1f". The whole string
				// is then upper-cased to "1F". Null input returns null.
				sb.append(HEX_CHAR_TABLE[(b & 0xf0) >> 4]).append(HEX_CHAR_TABLE[b & 0xf]);
			}
			HexStr = sb.toString();
			HexStr = HexStr.toUpperCase();
		}
		return HexStr;
	}

	/**
	 * byte[] 转 Hex String
	 * 
	 * @param bytes
	 * @param length
	 *            要截取的 byte[] 的长度
	 * @return Hex String
	 */
	public static String byteArray2HexString(byte[] bytes, int length) {
		String HexStr = null;
		if (bytes != null) {
			// Converts only the first length bytes, and a length beyond bytes.length makes
			// arraycopy throw. Unlike the one-argument form, this output stays lower case.
			byte[] byteTemp = new byte[length];
			System.arraycopy(bytes, 0, byteTemp, 0, length);
			StringBuilder sb = new StringBuilder(byteTemp.length * 2);
			for (byte b : byteTemp) {
				sb.append(HEX_CHAR_TABLE[(b & 0xf0) >> 4]).append(HEX_CHAR_TABLE[b & 0xf]);
			}
			HexStr = sb.toString();
		}
		return HexStr;
	}

	/**
	 * Hex String 转 byte[]
	 * 
	 * @return byte[]
	 */
	public static byte[] hexString2ByteArray(String hexString) {
		if (hexString == null) {
			return null;
		}
		// A trailing odd character is ignored. Character.digit returns -1 for a non-hex character,
		// and the & 0xf turns that into 15, so "zz" yields 0xFF.
		int len = (hexString.length() / 2);
		byte[] result = new byte[len];
		for (int i = 0, k = 0; i < len; i++, k += 2) {
			int high = (Character.digit(hexString.charAt(k), 16) & 0xf) << 4;
			int low = (Character.digit(hexString.charAt(k + 1), 16) & 0xf);
			result[i] = (byte) (high | low);
		}
		return result;
	}

	public static int[] hexString2IntArray(String line) {
		if(line != null){
			int len = line.length();
			// Expects an even length, because an odd length makes substring throw on the last
			// pair. Example: "0AFF" becomes {10, 255}.
			int a[] = new int[len / 2];
			String strarray[] = new String[len / 2];
			int k = 0;
			for (int i = 0; i < line.length(); i += 2) {
				strarray[k] = line.substring(i, i + 2);
				++k;
			}
			for (int i = 0; i < a.length; ++i) {
				a[i] = Integer.valueOf(strarray[i], 16);// 16进制转10进制
			}
			return a;
		}
		return null;
	}

	/**
	 * 将 long 类型的 value 转为 byte 数组
	 * 
	 * @param value
	 *            要转的 long 类型的数据
	 * @return byte[] 格式的结果
	 */
	public static byte[] longToByteArray(long value) {
		// Big-endian order, most significant byte first: 0x0102 becomes {0,0,0,0,0,0,1,2}.
		byte[] ByteArray = new byte[] { (byte) (value >>> 56), (byte) (value >>> 48), (byte) (value >>> 40),
				(byte) (value >>> 32), (byte) (value >>> 24), (byte) (value >>> 16), (byte) (value >>> 8),
				(byte) value };
		return ByteArray;
	}

	public static void timeStamp2Date(long timestampString) {
		// Formats epoch milliseconds in the default time zone and only logs the result.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String date = sdf.format(timestampString);
		LogUtils.d("Format To String(Date):" + date);
	}

	/*
	 * 将 8 位十六进制字符串按 IEEE 754 单精度解析为 float：1 位符号，8 位指数（偏移 127），
	 * 23 位尾数。example: 11000000010010000000000000000000 -> -3.125
	 */
	public static float getFloatFrom16String(String hexString) {
		// Parsed as a long and then narrowed, because Integer.parseInt rejects values above
		// 7FFFFFFF. Example: "C0480000" gives -3.125.
		int bits = (int) Long.parseLong(hexString, 16);
		return Float.intBitsToFloat(bits);
	}

	public static byte[] swapArrayEndian(byte arry[]) {
		// Reverses the given array in place and returns that same array.
		for (int i = 0; i < arry.length / 2; i++) {
			byte temp = arry[i];
			arry[i] = arry[arry.length - 1 - i];
			arry[arry.length - 1 - i] = temp;
		}
		return arry;
	}

	public static byte[] swapArray88Endian(byte arry[]) {
		byte[] tempArry = new byte[arry.length];
		// Builds a new array with each half reversed on its own. For a length that is a multiple
		// of four, {1,2,3,4} becomes {2,1,4,3}.
		for (int i = 0; i < arry.length / 4; i++) {
			tempArry[i] = arry[arry.length / 2 - 1 - i];
			tempArry[arry.length / 2 - 1 - i] = arry[i];

			tempArry[arry.length / 2 + i] = arry[arry.length - 1 - i];
			tempArry[arry.length - 1 - i] = arry[arry.length / 2 + i];
		}
		return tempArry;
	}

	// 将字符串转成ASCII值的字符串(可显示字符串)，如：abc->616263
	public static String toHexString(String s) {
		String str = "";
		for (int i = 0; i < s.length(); i++) {
			int ch = (int) s.charAt(i);
			// No zero padding is added, so a character below 0x10, such as '\n', contributes a
			// single digit "a".
			String s4 = Integer.toHexString(ch);
			str = str + s4;
		}
		return str;
	}

	// 不够两字节的长度,16进制填充0
	public static String format2BytesHexString(String dataDeviceUid) {
		String lenTotalHex = "";
		// Left-pads to four hex digits, so "1f" becomes "001f". Any other length, including empty,
		// returns "".
		switch (dataDeviceUid.length()) {
		case 1:
			lenTotalHex = "000" + dataDeviceUid;
			break;
		case 2:
			lenTotalHex = "00" + dataDeviceUid;
			break;
		case 3:
			lenTotalHex = "0" + dataDeviceUid;
			break;
		case 4:
			lenTotalHex = dataDeviceUid;
			break;
		case 5:
		case 6:
		case 7:
			break;
		}
		return lenTotalHex;
	}

	public static String changeHex2Ascii(String str) {
		int len = str.length();
		// Scans aligned byte pairs for the first "00" terminator. "414200" keeps "4142" and
		// decodes to "AB". With no terminator, the whole string is decoded.
		for (int i = 0; i < str.length(); i += 2) {
			if (str.charAt(i) == '0' && str.charAt(i + 1) == '0') {
				len = i;
				break;
			}
		}
		str = str.substring(0, len);
		String asciiStr = "";
		try {
			// The kept bytes are decoded as UTF-8. If that charset were unsupported, the method
			// would return "".
			asciiStr = new String(ParserUtil.hexString2ByteArray(str), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		LogUtils.d("change16Str2Ascii str: " + str + ",  asciiStr: " + asciiStr);
		return asciiStr;
	}

}
