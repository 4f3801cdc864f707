// Stand-in for xUtils 2 (com.lidroid.xutils): logs to android.util.Log, tagged with the caller's class.
package com.lidroid.xutils.util;

import android.util.Log;

public class LogUtils {

	public static void d(String content) {
		Log.d(callerTag(), content);
	}

	public static void e(String content) {
		Log.e(callerTag(), content);
	}

	public static void i(String content) {
		Log.i(callerTag(), content);
	}

	public static void w(String content) {
		Log.w(callerTag(), content);
	}

	private static String callerTag() {
		String className = new Throwable().getStackTrace()[2].getClassName();
		return className.substring(className.lastIndexOf('.') + 1);
	}
}
