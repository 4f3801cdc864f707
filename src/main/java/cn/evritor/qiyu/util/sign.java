/*
 * Provides two string helpers for request signing, plus a console self-check. encode
 * Base64-encodes the data, inserts key characters after the leading Base64 characters, and swaps
 * '=', '+' and '/' for fixed five-character tokens. genSign joins the method, url, sorted
 * parameters and token, percent-encodes the result, and returns its lowercase MD5 hex digest. main
 * runs both on fixed inputs and prints OK on each match.
 */
package cn.evritor.qiyu.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.SortedMap;
import java.util.TreeMap;

public class sign {

	/**
	 * Worked example: "test" gives Base64 "dGVzdA==". Interleaving key "yyncc" gives
	 * "dyGyVnzcdcA==", and replacing each '=' gives "dyGyVnzcdcAO0O0OO0O0O", as main's second case
	 * expects.
	 */
	public static String encode(String raw_data, String key){
		String new_str = Base64.encode(raw_data.getBytes());
		StringBuffer sb = new StringBuffer(); 
		for (int i = 0; i < new_str.length(); i++) {
			sb.append(new_str.charAt(i)); 
			// Key characters beyond the Base64 length are dropped; with an empty key the Base64
			// text passes through unchanged.
			if (i < key.length()) {
				sb.append(key.charAt(i));
			}
		}
		String tmp_result = sb.toString();
		// Each pattern is a literal character; '+' needs escaping because replaceAll takes a
		// regex.
		tmp_result = tmp_result.replaceAll("=", "O0O0O");
		tmp_result = tmp_result.replaceAll("\\+", "o000o");
		tmp_result = tmp_result.replaceAll("/", "oo00o");
		return tmp_result;
	}
	
	public static String genSign(String token, String method, String url, SortedMap<String,String> arrContent){
	    StringBuffer sb = new StringBuffer();  
	    sb.append(method);  
	    sb.append(url);  
	    // Keys and values come from the same sorted map, so index i pairs each key with its own
	    // value. Pairs are joined with no separator, and an empty value still contributes "key=".
	    Object[] keys = arrContent.keySet().toArray(); 
	    Object[] values = arrContent.values().toArray(); 
	    for (int i = 0; i < keys.length; i++){  
	        sb.append(keys[i]);  
	        sb.append("=");  
	        sb.append(values[i]);  
	    }  
	    sb.append(token);
	    String strSign = "";
		try {
			// URLEncoder turns spaces into '+', which is rewritten as %20, and the escapes for ! '
			// ( ) ~ are turned back into those characters before hashing.
			strSign = MD5(URLEncoder.encode(sb.toString(),"UTF-8").
					replaceAll("\\+", "%20").
					replaceAll("\\%21", "!").
					replaceAll("\\%27", "'").
					replaceAll("\\%28", "(").
					replaceAll("\\%29", ")").
					replaceAll("\\%7E", "~"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} 
	    // MD5 produces uppercase hex, so the signature is lowercased here to match the expected
	    // form.
	    return strSign.toLowerCase();  
	}
	
	public final static String MD5(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9',
				'A', 'B', 'C', 'D', 'E', 'F' };
		try {
			// getBytes uses the platform default charset, so non-ASCII input hashes according to
			// that charset.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得密文
			byte[] md = mdInst.digest();
			// 把密文转换成十六进制的字符串形式
			int j = md.length;
			// Two hex characters per digest byte: MD5's 16 bytes give a 32-character string.
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int, so the mask keeps only the high nibble; for
				// example, byte 0xA5 yields 'A' then '5'.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
	
	/**
	 * Prints OK only when a result matches; a mismatch prints just the generated value.
	 */
	public static void main(String[] args) {
		String rawData,expected,encoded;
		
		System.out.println("##########################   TEST ENCODING #########################");
		
		System.out.println("~~~~~~~~~ Test case 1");
		rawData = "ilovechina";
		expected = "ayWyxnvcdcmVjaGluYQO0O0OO0O0O";
		System.out.println("The raw data is " + rawData);
		encoded = encode(rawData, "yyncc");
		System.out.println("The encoded data is " + encoded);
		if (encoded.equals(expected)) {
			System.out.println("OK!");
		}
		
		System.out.println("~~~~~~~~~ Test case 2");
		rawData = "test";
		expected = "dyGyVnzcdcAO0O0OO0O0O";		
		System.out.println("The raw data is " + rawData);		
		encoded = encode(rawData, "yyncc");
		System.out.println("The encoded data is " + encoded);
		if (encoded.equals(expected)) {
			System.out.println("OK!");
		}
		
		System.out.println("##########################   TEST SIGN GENERATION #########################");
		
		String url;
		String method;
		String token;
		String rtnSign;
		String expSign;

		System.out.println("~~~~~~~~~ Test case 1");
		url    = "http://localhost/test-repo/Sanil/api/weather";
		method = "query_weather";
		token  = "B4640A7A-5D19-B666-DFA0-3880D3FA7642";
		expSign = "0a37e5e6517897bd216bd08348016db9";
		SortedMap<String,String> test = new TreeMap<String,String>();
		test.put("from_date", "2014-10-09");
		test.put("city_id", "1");
		test.put("weather_type", "");
		test.put("days", "");
		rtnSign = genSign(token, method, url, test);
		System.out.println("The generated sign is " + rtnSign);
		if (rtnSign.equals(expSign)) {
			System.out.println("OK!");
		}
		
		System.out.println("~~~~~~~~~ Test case 2");
		url    = "http://localhost/test-repo/Sanil/api/groupon";
		method = "fetch_order_by_id";
		token  = "B4640A7A-5D19-B666-DFA0-3880D3FA7642";
		expSign = "494b857757a0241c62660aaa938ca276";
		SortedMap<String,String> test1 = new TreeMap<String,String>();
		test1.put("user_id", "1");
		test1.put("user_guid", "11");
		test1.put("pad_id", "");
		test1.put("order_id", "1");
		test1.put("garden_id", "1");
		rtnSign = genSign(token, method, url, test1);
		System.out.println("The generated sign is " + rtnSign);
		if (rtnSign.equals(expSign)) {
			System.out.println("OK!");
		}
	}
}
