/*
 * Static helpers that build picture file names and suffixes, read the installed version name,
 * classify connectivity as Wi-Fi, mobile or none, and wipe account state on logout. Others delete
 * the app folder except whitelisted entries, throttle repeated clicks, and turn the stored user
 * JSON into a small avatar and nickname object. Most methods stand alone; isNetWorkConnected
 * builds on getAPNType, and getCompletePortraitPath builds on getSuffix.
 */
package cn.evritor.qiyu.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.config.FusionCode;
import cn.evritor.qiyu.entity.Users;
import cn.evritor.qiyu.pref.PrefFactory;

import com.google.gson.Gson;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONException;
import org.json.JSONObject;

public class QiyuUtil {
	/**
	 * Time of the last accepted click in milliseconds. It is static, so one value is shared by
	 * every caller of isFastDoubleClick.
	 */
	private static long lastClickTime;

	public static String getCompletePortraitPath() {
		// With suffix type 0 this yields USER_PIC_PATH, a separator, then "head_temp.png".
		return FusionCode.USER_PIC_PATH + File.separator + "head_temp" + getSuffix(0);
	}

	public static String getPortraitFileName(int fileType) {
		String fileName = "qiyu";
		Date date = new Date(System.currentTimeMillis());
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy_MM_dd_HH_mm_ss", Locale.PRC);

		// Type 0 gives the current time formatted with underscores between fields. Type 1 gives an
		// empty string, and any other type keeps the default "qiyu".
		switch (fileType) {
		case 0:
			fileName = dateFormat.format(date);
			break;
		case 1:
			fileName = "";
			break;
		default:
			break;
		}

		return fileName;
	}

	public static String getSuffix(int type) {
		String suffix = ".qiyu";
		// Type 0 maps to .png and 1 to .jpg; any other value falls back to .qiyu.
		switch (type) {
		case 0:
			suffix = ".png";
			break;
		case 1:
			suffix = ".jpg";
			break;
		default:
			break;
		}
		return suffix;
	}

	public String getUUID() {
		UUID uuid = UUID.randomUUID();
		String result = uuid.toString();
		return result;
	}

	/** 获取app版本信息. */
	public static String getVersion(Context context) {
		try {
			PackageManager manager = context.getPackageManager();
			PackageInfo info = manager.getPackageInfo(context.getPackageName(),
					0);
			String version = info.versionName;
			return version;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * 获取当前的网络状态 -1：没有网络 1：WIFI网络 0：移动网络
	 */
	public static int getAPNType(Context context) {
		int netType = -1;
		ConnectivityManager connMgr = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo.State wifiState = null;
		if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI) != null) {
			wifiState = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI)
					.getState();
		}

		NetworkInfo.State mobileState = null;
		if (connMgr.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null) {
			mobileState = connMgr
					.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState();
		}

		// Wi-Fi is checked first, so when both networks report connected the result is 1. A null
		// state from a missing interface never equals CONNECTED and falls through to -1.
		if (NetworkInfo.State.CONNECTED == wifiState) {
			netType = 1;
		} else if (NetworkInfo.State.CONNECTED == mobileState) {
			netType = 0;
		} else {
			netType = -1;
		}
		return netType;
	}

	public static boolean isNetWorkConnected(Context context) {
		// Only -1 counts as offline, so both Wi-Fi (1) and mobile (0) report connected.
		if (QiyuUtil.getAPNType(context) == -1) {
			return false;
		} else {
			return true;
		}
	}

	public static void quitAccountClearData() {
		PrefFactory.getUserPref().clear();
		PrefFactory.getMessagePref().clear();
		String headPicPath = PhotoCaptureUtil.getPicturePaht();
		// The picture file is removed only when a non-empty path exists on disk. Deletion errors
		// are printed and do not stop the remaining cleanup.
		if (!StringUtil.isEmpty(headPicPath)) {
			try {
				File file = new File(headPicPath);
				if (file.exists()) {
					file.delete();
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		QiyuApp.getInstance().setUser(null);
		QiyuApp.getInstance().setUserBitmap(null);
		QiyuApp.api.unregisterApp();
	}

	public static void clearCache(List<String> whiteList) {
		String USER_PIC_PATH = FusionCode.USER_PIC_PATH;
		String USER_LOG_PATH = FusionCode.USER_LOG_PATH;
		String USER_SCREENSHOT_PATH = FusionCode.USER_SCREENSHOT_PATH;

		String APP_PATH = FusionCode.APP_PATH;
		// Deletes under APP_PATH, handing whiteList to FileUtil.deleteFile to decide what
		// survives.
		FileUtil.deleteFile(new File(APP_PATH), whiteList);
	}

	public static boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// Requiring timeD above zero makes the first call (lastClickTime 0) count as a normal
		// click. Example: clicks at 1000 and 1300 ms give 300, so true is returned and
		// lastClickTime stays 1000. A click at 1600 then gives 600, returns false and records
		// 1600.
		if (0 < timeD && timeD < 500) {
			return true;
		}
		lastClickTime = time;
		return false;
	}

	public static String getMessageUserInfo() {
		JSONObject obj = new JSONObject();
		Gson gson = new Gson();
		Users user = gson.fromJson(PrefFactory.getUserPref().getJson(),
				Users.class);
		// Without stored user data or a profile the object stays empty and the result is "{}".
		if (user != null && user.profile != null) {
			try {
				obj.put("avatar", user.profile.avatar);
				obj.put("nickname", user.profile.nickname);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return obj.toString();
	}

}
