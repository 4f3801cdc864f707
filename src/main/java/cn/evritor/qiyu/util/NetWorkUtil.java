/*
 * Reports whether the device has a connected network, by asking the system connectivity service
 * for its active network.
 */
package cn.evritor.qiyu.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetWorkUtil {

	/** True when a network is connected. */
	public static boolean initNetworkState(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		// No active network gives null, so false.
		return info != null && info.isConnected();
	}
}
