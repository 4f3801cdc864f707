/*
 * Holds app-wide flags and settings in the "qiyu_system_property" file: shortcut creation,
 * per-list refresh times, selected and last located city, app version and first-launch state. Keys
 * are fixed constants, except the list refresh time, whose key embeds a caller-supplied id. The
 * first-open flag reads true until setFirstOpenFalse writes false, so callers can detect a first
 * launch without any earlier write.
 */
package cn.evritor.qiyu.pref;

import android.content.Context;

public class QiyuDefaultPref extends BasePref {

	private static final String SHORT_CUT_CREATED = "qiyu_short_cut_created";
	private static final String KEY_LISTVIEW_FIRST_IN = "first_in_history";
	
	private static final String KEY_SELECTED_CITY = "selected_city"; //城市ID
	private static final String KEY_SELECTED_CITY_NAME = "selected_city_name"; //城市名字
	
	private static final String KEY_LAST_LOCATED_CITY = "last_locate_city";
	private static final String KEY_LAST_LOCATED_CITY_TIME = "last_locate_time";
	
	private static final String KEY_APP_VERSION = "app_version";

	private static final String KEY_IS_FIRST_OPEN_APP = "is_first_open";

	public QiyuDefaultPref() {
		mSharedPref = mContext.getSharedPreferences("qiyu_system_property", Context.MODE_PRIVATE);
	}

	public boolean getShortCutCreated() {
		return getBooleanKey(SHORT_CUT_CREATED);
	}

	public void setShortCutCreated() {
		// Only ever writes true; nothing here resets the flag.
		putBooleanKey(SHORT_CUT_CREATED, true);
	}

	public long getListViewUpdateAt(int id) {
		// The id is appended to the key, so id 3 reads "updated_at3" and each list keeps its own
		// timestamp.
		return getLongKey("updated_at"+id);
	}

	public void setListViewUpdateAt(int id, long timemillis) {
		putLongKey("updated_at"+id, timemillis);
	}
	
	public String getSelectedCityName() {
		return getStringKey(KEY_SELECTED_CITY_NAME);
	}
	
	public void setSelectedCityId(String cityName) {
		// The value goes to the city ID key even though the parameter is named cityName.
		putStringKey(KEY_SELECTED_CITY, cityName);
	}
	
	public String getSelectedCityId() {
		return getStringKey(KEY_SELECTED_CITY);
	}
	
	/**
	 * set select city's name
	 * @param selectCity
	 */
	public void setSelectedCityName(String selectCity) {
		putStringKey(KEY_SELECTED_CITY_NAME, selectCity);
	}

	public String getAppVersion() {
		return getStringKey(KEY_APP_VERSION);
	}
	
	public void setAppVersion(String selectCity) {
		// Stored under the app version key despite the parameter name.
		putStringKey(KEY_APP_VERSION, selectCity);
	}
	
	public String getLastLoactedCityId() {
		return getStringKey(KEY_LAST_LOCATED_CITY);
	}
	
	public void setLastLoactedCityId(String date) {
		// Writes the city ID key; the parameter name does not decide the key.
		putStringKey(KEY_LAST_LOCATED_CITY, date);
	}
	
	public String getLastLoactedTime() {
		return getStringKey(KEY_LAST_LOCATED_CITY_TIME);
	}
	
	public void setLastLoactedTime(String lastLoactedCity) {
		// Writes the time key; the parameter name does not decide the key.
		putStringKey(KEY_LAST_LOCATED_CITY_TIME, lastLoactedCity);
	}

	public void setFirstOpenFalse(){
		putBooleanKey(KEY_IS_FIRST_OPEN_APP,false);
	}

	public boolean getIsFirstOpen(){
		// A missing key reads as true, unlike getBooleanKey.
		return getBooleanKeyDefaultTrue(KEY_IS_FIRST_OPEN_APP);
	}

	public void setFirstInHistory() {
		// Only sets true; no getter here reads this key.
		putBooleanKey(KEY_LISTVIEW_FIRST_IN, true);
	}
}
