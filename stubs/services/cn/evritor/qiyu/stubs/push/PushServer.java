// Stand-in for the push service: hands the JSON of a message to the app's push receiver on this device.
package cn.evritor.qiyu.stubs.push;

import android.content.Context;
import android.content.Intent;

public class PushServer {

	private static final String ACTION_MESSAGE = "cn.evritor.qiyu.PUSH_MESSAGE";

	public static void push(Context context, String json) {
		Intent intent = new Intent(ACTION_MESSAGE);
		intent.setPackage(context.getPackageName());
		intent.putExtra("message", json);
		context.sendBroadcast(intent);
	}
}
