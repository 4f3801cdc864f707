package cn.evritor.qiyu.pref;

public class PrefFactory {

	/**
	 * Each call builds a new instance; any unknown mode throws IllegalArgumentException instead of
	 * returning null.
	 */
	public static BasePref get(String mode) {
		BasePref pref;
		if ("qiyu_system_property".equals(mode)) {
			pref = new QiyuDefaultPref();
		} else if ("qiyu_user_property".equals(mode)) {
			pref = new UserPref();
		} else if ("qiyu_message_property".equals(mode)) {
			pref = new MessagePref();
		} else if ("qiyu_gps_property".equals(mode)){
			pref = new GpsPref();
		} else if ("qiyu_ble_property".equals(mode)) {
			pref = new BlePref();
		}
		else {
			throw new IllegalArgumentException("illegal argument, no such preference!");
		}
		return pref;
	}

	public static MessagePref getMessagePref() {
		// The cast matches the class that get builds for this mode string.
		return (MessagePref) get("qiyu_message_property");
	}

	public static UserPref getUserPref() {
		return (UserPref) get("qiyu_user_property");
	}

	public static GpsPref getGpsPref() {
		return (GpsPref) get("qiyu_gps_property");
	}

	public static QiyuDefaultPref getDefaultPref() {
		return (QiyuDefaultPref) get("qiyu_system_property");
	}
	public static BlePref getBlePref() {
		return (BlePref) get("qiyu_ble_property");
	}

}
