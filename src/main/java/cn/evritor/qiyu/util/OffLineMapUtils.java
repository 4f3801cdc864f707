/*
 * Returns the path of an amap folder under the external storage root, with a trailing slash,
 * creating it when missing; returns an empty string when storage is not mounted.
 */
package cn.evritor.qiyu.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * 离线地图存储工具类
 */
public class OffLineMapUtils {
	/**
	 * 获取检测到的SD卡缓存目录
	 */
	public static String getSdCacheDir(Context context) {
		String dir = "";
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			File sdDir = Environment.getExternalStorageDirectory(); // 获取根目录
			File amapfolder = new File(sdDir, "");
			if (!amapfolder.exists()) {
				amapfolder.mkdir();
			}
			File mapfolder = new File(amapfolder, "amap");
			if (!mapfolder.exists()) {
				mapfolder.mkdir();
			}
			dir = mapfolder.toString() + "/";
		}
		return dir;
	}
}
