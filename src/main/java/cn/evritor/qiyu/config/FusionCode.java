package cn.evritor.qiyu.config;

import android.os.Environment;

/**
 * Folders and files of the app on the external storage, and the web pages it opens. The page
 * URLs are built from ServerInfo when this class is loaded.
 */
public class FusionCode {

	public static final String APP_PATH = Environment.getExternalStorageDirectory().getPath() + "/qiyu";
	public static final String USER_PIC_PATH = APP_PATH + "/pic";
	public static final String USER_LOG_PATH = APP_PATH + "/log";
	public static final String USER_SCREENSHOT_PATH = APP_PATH + "/screenshot";
	public static final String DATA_BASE_PATH = APP_PATH + "/db";
	public static final String DB_FILE_NAME = "qiyu_data.db";
	public static final String TEMP_GEOJSON_FILE = APP_PATH + "/temp.geojson";

	public static final String RANK_URL = ServerInfo.WEB_SERVICE_URL + "web/rank.html";
	public static final String WEB_GOLD_URL = ServerInfo.WEB_SERVICE_URL + "web/gold.html?platform=2";
	public static final String ABOUT_Q_A_URL = ServerInfo.WEB_SERVICE_URL + "web/qa.html";
	public static final String SERVICE_CONTENT_URL = ServerInfo.WEB_SERVICE_URL + "web/service.html";
	public static final String SHARE_FUNCTION_URL = ServerInfo.WEB_SERVICE_URL + "web/share/activity.html?id=";
	public static final String SHARE_TRAVEL_URL = ServerInfo.WEB_SERVICE_URL + "web/share/travel.html?id=";
}
