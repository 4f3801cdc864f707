/*
 * Throttles clicks with one shared static timestamp, accepting and recording a click only when
 * more than the interval, 500 ms by default, has passed.
 */
package cn.evritor.qiyu.util;

public class StopFastClickUtil {
	private static long lastClickTime = 0;

	public static boolean isClickable(long intervelTime) {
		long systemTime = System.currentTimeMillis();
		// The comparison is strict: with the last click at 1000 and an interval of 500, a click at
		// 1500 is rejected and one at 1501 is accepted.
		if ((systemTime - lastClickTime) > intervelTime) {
			lastClickTime = systemTime;
			return true;
		}
		return false;
	}

	public static boolean isClickable() {
		return isClickable(500);
	}

}
