// Stand-in for the push service: hands the JSON of a message to the app's push receiver on this device.
// A message for a user waits until that user is the one signed in on the device (the app's user_id,
// which stands for the alias a push SDK is given), then goes to it.
package cn.evritor.qiyu.stubs.push;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PushServer {

	private static final String ACTION_MESSAGE = "cn.evritor.qiyu.PUSH_MESSAGE";

	private static final Map<String, List<String>> sWaiting = new HashMap<String, List<String>>();
	private static final SharedPreferences.OnSharedPreferenceChangeListener sSignIn = (prefs, key) -> deliver();
	private static Context sDevice;
	private static SharedPreferences sUser;

	/** Connects this device, which hears of its user's sign-ins; messages waiting for an earlier device are dropped. */
	public static synchronized void connect(Context device) {
		sWaiting.clear();
		sDevice = device;
		sUser = device.getSharedPreferences("qiyu_user_property", Context.MODE_PRIVATE);
		sUser.registerOnSharedPreferenceChangeListener(sSignIn);
	}

	/** A message for the user uid: it goes to the device on its main thread once uid is signed in there. */
	public static synchronized void push(String uid, String json) {
		sWaiting.computeIfAbsent(uid, u -> new ArrayList<String>()).add(json);
		new Handler(Looper.getMainLooper()).post(PushServer::deliver);
	}

	private static synchronized void deliver() {
		List<String> l = sWaiting.remove(sUser.getString("user_id", ""));
		for (int i = 0; l != null && i < l.size(); i++)
			push(sDevice, l.get(i));
	}

	public static void push(Context context, String json) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", json);
		context.sendBroadcast(intent);
	}
}
