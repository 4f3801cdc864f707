package cn.evritor.qiyu.config;

import cn.evritor.qiyu.entity.City;

/**
 * Values shared by the whole app at run time. The screen and version fields are filled when the
 * app starts.
 */
public class FusionField {

	public static int devicePixelsWidth;
	public static int devicePixelsHeight;
	public static float deviceDensity;
	public static String currentVersion;

	public static long timestamp;
	public static City city;

	public enum QiyuServiceState {
		NO_STATE, LOADING_COMPLETE
	}

	public static QiyuServiceState mQiyuServiceState = QiyuServiceState.NO_STATE;
}
