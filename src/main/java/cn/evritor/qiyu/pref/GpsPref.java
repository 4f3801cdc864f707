/*
 * Keeps GPS tuning values, cached travel, route and history strings, a csc value and the last
 * known coordinates in the "qiyu_gps_property" preferences file. The GPS getters return fixed
 * fallbacks when nothing is stored.
 */
package cn.evritor.qiyu.pref;

import android.content.Context;

public class GpsPref extends BasePref{

	private static final String KEY_DEFAULT_VIEW_GPS_MIN_DISTANCE = "viewGpsMinDistance";
	private static final String KEY_DEFAULT_VIEW_GPS_MIN_TIME = "viewGpsMinTime";
	private static final String KEY_DEFAULT_SERVICE_GPS_MIN_DISTANCE = "serviceGpsMinDistance";
	private static final String KEY_DEFAULT_SERVICE_GPS_MIN_TIME = "serviceGpsMinTime";
	/**
	 * These numeric-looking strings are only key names, not default coordinates; the stored values
	 * are read through getFloatKey.
	 */
	private static final String KEY_LONGITUDE="116.46";
	private static final String KEY_LATITUDE="39.92";

	public GpsPref(){
		mSharedPref = mContext.getSharedPreferences("qiyu_gps_property", Context.MODE_PRIVATE);
	}

	public int getViewDefaultGpsMintue(){
		// Reads 0 when no value has been stored.
		return getIntDefault(KEY_DEFAULT_VIEW_GPS_MIN_TIME,0);
	}

	public int getServiceDefaultGpsMintue(){
		return getIntDefault(KEY_DEFAULT_SERVICE_GPS_MIN_TIME,0);
	}

	public float getServiceDefaultGpsDistance(){
		// Falls back to 6.944f when unset.
		return getDefaultFloatKey(KEY_DEFAULT_SERVICE_GPS_MIN_DISTANCE,6.944f);
	}

	public float getViewDefaultGpsDistance(){
		// Falls back to 1.388f when unset.
		return getDefaultFloatKey(KEY_DEFAULT_VIEW_GPS_MIN_DISTANCE,1.388f);
	}

	public void setCsc(int csc) {
		// The literal key must match the one in getCsc.
		putIntKey("qiyu_csc", csc);
	}
	
	public void cacheTravle(String travle) {
		putStringKey("qiyu_travel_cache", travle);
	}
	
	public String getTravelCache() {
		return getStringKey("qiyu_travel_cache");
	}

	public void cacheRoute(String route) {
		putStringKey("qiyu_route_cache", route);
	}

	public String getRouteCache() {
		return getStringKey("qiyu_route_cache");
	}

	public int getCsc(){
		 // Falls back to 2340 when unset.
		 return getIntDefault("qiyu_csc",2340);
	}
	
	public void cacheTravleHistory(String history) {
		putStringKey("qiyu_history_cache", history);
	}
	
	public String getTravelHistoryCache() {
		return getStringKey("qiyu_history_cache");
	}
	public void cacheLocationLongitude(double longitude) {
		// The double is narrowed to float, which keeps about seven significant digits:
		// 116.40741234 is stored roughly as 116.40741.
		putFloatKey(KEY_LONGITUDE,(float) longitude);
	}

	public float getLocationLongitudeCache() {
		return getFloatKey(KEY_LONGITUDE);
	}

	public void cacheLocationLatitude(double latitude) {
		putFloatKey(KEY_LATITUDE,(float) latitude);
	}

	public float getLocationLatitudeCache() {
		return getFloatKey(KEY_LATITUDE);
	}

}
