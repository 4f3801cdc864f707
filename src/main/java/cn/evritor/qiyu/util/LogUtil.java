/*
 * Sends info messages to the Android log under one tag.
 */
package cn.evritor.qiyu.util;

import android.util.Log;

public class LogUtil {

	private static final String TAG = "qiyu";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}
}
