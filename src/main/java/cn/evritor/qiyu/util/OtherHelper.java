/*
 * Android helpers: whether the GPS location provider is on, and brief text as a short toast.
 */
package cn.evritor.qiyu.util;

import android.content.Context;
import android.location.LocationManager;
import android.widget.Toast;

public class OtherHelper {

	/** True when the GPS provider is switched on. */
	public static boolean isGPSProvided(Context context) {
		LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		return manager.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	public static void showShortToast(Context context, String text) {
		// Needs a thread with a looper, such as the main thread.
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
