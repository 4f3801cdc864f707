package cn.evritor.qiyu.config;

import android.os.Environment;

/**
 * Folders and files of the app on the external storage, and the web pages it opens. The page
 * URLs are built from ServerInfo.
 */
public class FusionCode {

	public static final String APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/qiyu";
	public static final String USER_PIC_PATH = APP_PATH + "/pic";
	public static final String USER_LOG_PATH = APP_PATH + "/log";
	public static final String USER_SCREENSHOT_PATH = APP_PATH + "/screenshot";
	public static final String DATA_BASE_PATH = APP_PATH + "/db";
	public static final String DB_FILE_NAME = "qiyu_data.db";
	public static final String TEMP_GEOJSON_FILE = APP_PATH + "/temp.geojson";

	public static String RANK_URL;
	public static String WEB_GOLD_URL;
	public static String ABOUT_Q_A_URL;
	public static String SERVICE_CONTENT_URL;
	public static String SHARE_FUNCTION_URL;
	public static String SHARE_TRAVEL_URL;

	static {
		setWebUrls();
	}

	/** Builds the web pages' URLs from ServerInfo.WEB_SERVICE_URL; called again when that is pointed elsewhere. */
	public static void setWebUrls() {
		RANK_URL = ServerInfo.WEB_SERVICE_URL + "web/rank.html";
		WEB_GOLD_URL = ServerInfo.WEB_SERVICE_URL + "web/gold.html?platform=2";
		ABOUT_Q_A_URL = ServerInfo.WEB_SERVICE_URL + "web/qa.html";
		SERVICE_CONTENT_URL = ServerInfo.WEB_SERVICE_URL + "web/service.html";
		SHARE_FUNCTION_URL = ServerInfo.WEB_SERVICE_URL + "web/share/activity.html?id=";
		SHARE_TRAVEL_URL = ServerInfo.WEB_SERVICE_URL + "web/share/travel.html?id=";
	}
}
