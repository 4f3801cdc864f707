/*
 * Stand-in for umeng's FeedbackAgent (com.umeng.fb): there is no feedback service, so the
 * feedback screen is not opened; the request is only logged.
 */
package com.umeng.fb;

import android.content.Context;
import android.util.Log;

public class FeedbackAgent {

	public FeedbackAgent(Context context) {
	}

	public void startFeedbackActivity() {
		Log.i("FeedbackAgent", "feedback screen requested");
	}
}
