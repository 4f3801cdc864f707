/*
 * Integer result codes for sync operations, negative for failures and zero for success, with a
 * lookup that turns a code into a short English label.
 */
package cn.evritor.qiyu.manager;

public class SyncResultCode {

	public static final int NONETWORK = -1;
	public static final int BAD_REQUEST = -2;
	public static final int NOT_REGISTER = -3;
	public static final int UNDEFINED = -404;
	
	public static final int SUCCESS = 0;

	/**
	 * Any code without a case, including UNDEFINED (-404), yields an empty string rather than
	 * null.
	 */
	public static String getCodeString(int code) {
		String str = "";
		switch (code) {
		case NONETWORK:
			str = "no network";
			break;
		case BAD_REQUEST:
			str = "bad request";
			break;
		case NOT_REGISTER:
			str = "not register";
			break;
		case SUCCESS:
			str = "success";
			break;
		default:
			break;
		}
		return str;
	}
}
