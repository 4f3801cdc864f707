/*
 * Stand-in for ShareSDK's ShareSDK (cn.sharesdk.framework): hands out platforms by name.
 */
package cn.sharesdk.framework;

import android.content.Context;

public final class ShareSDK {

	public static Platform getPlatform(Context context, String name) {
		return new Platform(name);
	}
}
