/*
 * Stand-in for umeng's MobclickAgent (com.umeng.analytics): error reports go to the log instead of
 * the analytics service.
 */
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	public static void reportError(Context context, String error) {
		Log.e("MobclickAgent", error);
	}
}
