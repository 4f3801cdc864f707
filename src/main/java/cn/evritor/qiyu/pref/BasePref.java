package cn.evritor.qiyu.pref;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Get and put helpers over the SharedPreferences file that each subclass opens. mContext is set
 * once when the app starts.
 */
public class BasePref {

	public static Context mContext;
	protected SharedPreferences mSharedPref;

	/**
	 * An absent key gives "".
	 */
	public String getStringKey(String key) {
		return mSharedPref.getString(key, "");
	}

	/**
	 * An absent key gives the start of 1970 as an ISO 8601 UTC time.
	 */
	public String getDefaultTimeStringKey(String key) {
		return mSharedPref.getString(key, "1970-01-01T00:00:00Z");
	}

	public void putStringKey(String key, String value) {
		mSharedPref.edit().putString(key, value).commit();
	}

	public boolean getBooleanKey(String key) {
		return mSharedPref.getBoolean(key, false);
	}

	public boolean getBooleanKeyDefaultTrue(String key) {
		return mSharedPref.getBoolean(key, true);
	}

	public void putBooleanKey(String key, boolean value) {
		mSharedPref.edit().putBoolean(key, value).commit();
	}

	public int getIntKey(String key) {
		return mSharedPref.getInt(key, 0);
	}

	public int getIntDefault(String key, int defValue) {
		return mSharedPref.getInt(key, defValue);
	}

	public void putIntKey(String key, int value) {
		mSharedPref.edit().putInt(key, value).commit();
	}

	public long getLongKey(String key) {
		return mSharedPref.getLong(key, 0);
	}

	public void putLongKey(String key, long value) {
		mSharedPref.edit().putLong(key, value).commit();
	}

	public float getFloatKey(String key) {
		return mSharedPref.getFloat(key, 0);
	}

	public float getDefaultFloatKey(String key, float defValue) {
		return mSharedPref.getFloat(key, defValue);
	}

	public void putFloatKey(String key, float value) {
		mSharedPref.edit().putFloat(key, value).commit();
	}
}
