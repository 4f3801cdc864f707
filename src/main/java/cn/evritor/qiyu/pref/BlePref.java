/*
 * Persists properties of the bound Bluetooth device in the "qiyu_ble_property" preferences file
 * through the inherited BasePref helpers. Each getter and setter pair reads and writes one fixed
 * key, so values survive restarts and are shared by every BlePref instance opened on that file.
 * BleConnect reads the saved address from here to pick its device during a scan. Most getters use
 * the BasePref default for a missing key; the wheel getters supply their own fallbacks.
 */
package cn.evritor.qiyu.pref;

import android.content.Context;

public class BlePref extends BasePref {
	
	/**
	 * These strings are the stored key names; changing one hides values already saved under the
	 * old name.
	 */
	private static final String KEY_DEVICE_ADDRESS = "device_address";
	private static final String KEY_DEVICE_SERIAL = "device_serial";
	private static final String KEY_DEVICE_NAME = "device_name";
	/**
	 * The stored name really begins with '=', and dates saved earlier can only be read back with
	 * exactly this string.
	 */
	private static final String KEY_DEVICE_SYNC_DATE = "=sync_date";
	private static final String KEY_DEVICE_HARD = "device_hard";
	private static final String KEY_DEVICE_TYPE = "device_type";
	private static final String KEY_DEVICE_BATCH = "device_batch";
	private static final String KEY_DEVICE_MODEL = "device_model";
	private static final String KEY_DEVICE_SOFT_MAJOR = "device_soft_major";
	private static final String KEY_DEVICE_SOFT_MINOR = "device_soft_minor";
	private static final String KEY_DEVICE_BATTERY_VALUE = "battery_value";
	private static final String KEY_DEVICE_IS_BIND = "is_bind";
	private static final String KEY_DEVICE_WHEEL = "device_wheel";
	private static final String KEY_DEVICE_BIND_UID = "device_bind_uid";
	private static final String KEY_DEVICE_WHEEL_DIAMETER = "wheel_diameter";
	private static final String KEY_DEVICE_WHEEL_TIRE = "wheel_tire";

	/**
	 * Uses the inherited mContext, which must already be set when any pref object is constructed.
	 */
	public BlePref(){
		mSharedPref = mContext.getSharedPreferences("qiyu_ble_property",
				Context.MODE_PRIVATE);
	}

	public void setDeviceAddress(String address) {
		putStringKey(KEY_DEVICE_ADDRESS, address);
	}

	public String getDeviceAddress() {
		return  getStringKey(KEY_DEVICE_ADDRESS);
	}
	
	public void setDeviceSerial(String serialNumber) {
		putStringKey(KEY_DEVICE_SERIAL, serialNumber);
	}

	public String getDeviceSerial() {
		return getStringKey(KEY_DEVICE_SERIAL);
	}
	
	/**
	 * Despite the parameter name, the value is written under the model key, not the serial key.
	 */
	public void setDeviceModel(String serialNumber) {
		putStringKey(KEY_DEVICE_MODEL, serialNumber);
	}

	public String getDeviceModel() {
		return getStringKey(KEY_DEVICE_MODEL);
	}
	
	
	public void setDeviceName(String name) {
		putStringKey(KEY_DEVICE_NAME, name);
	}

	public String getDeviceName() {
		return getStringKey(KEY_DEVICE_NAME);
	}
	
	public void setDeviceSyncDate(String date) {
		putStringKey(KEY_DEVICE_SYNC_DATE, date);
	}

	public String getDeviceSyncDate() {
		return getStringKey(KEY_DEVICE_SYNC_DATE);
	}
	public void setIsBind(Boolean isBind) {
		putBooleanKey(KEY_DEVICE_IS_BIND, isBind);
		}

	public Boolean getIsBind() {
		return getBooleanKey(KEY_DEVICE_IS_BIND);
	}
	
	public void setDeviceHard(int hard) {
		putIntKey(KEY_DEVICE_HARD, hard);
		}

	public int getDeviceHard() {
		return getIntKey(KEY_DEVICE_HARD);
	}
	
	public void setDeviceType(String type) {
		putStringKey(KEY_DEVICE_TYPE, type);
	}

	public String getDeviceType() {
		return getStringKey(KEY_DEVICE_TYPE);
	}
	
	public void setDeviceBatch(String batch) {
		putStringKey(KEY_DEVICE_BATCH, batch);
	}

	public String getDeviceBatch() {
		return getStringKey(KEY_DEVICE_BATCH);
	}

	public void setDeviceSoftMajor(String softMajor) {
		putStringKey(KEY_DEVICE_SOFT_MAJOR, softMajor);
	}

	public String getDeviceSoftMajor() {
		return getStringKey(KEY_DEVICE_SOFT_MAJOR);
	}

	public void setDeviceSoftMinor(String softMinor) {
		putStringKey(KEY_DEVICE_SOFT_MINOR, softMinor);
	}

	public String getDeviceSoftMinor() {
		return getStringKey(KEY_DEVICE_SOFT_MINOR);
	}
	
	public void setBatteryValue(int value) {
		putIntKey(KEY_DEVICE_BATTERY_VALUE, value);
	}

	public int getBatteryValue() {
		return getIntKey(KEY_DEVICE_BATTERY_VALUE);
	}
	public void setDeviceWheel(int deviceWheel) {
		putIntKey(KEY_DEVICE_WHEEL, deviceWheel);
	}

	public int getDeviceWheel() {
		// Falls back to 2050 when no wheel value has been saved.
		return getIntDefault(KEY_DEVICE_WHEEL,2050);
	}

	public void setDeviceBindUid(String deviceUid) {
		putStringKey(KEY_DEVICE_BIND_UID,deviceUid);
	}

	public String getDeviceBindUid() {
		return getStringKey(KEY_DEVICE_BIND_UID);
	}

	public void setWheelDiameterId(int id) {
		putIntKey(KEY_DEVICE_WHEEL_DIAMETER,id);
	}

	public int getWheelDiameterId() {
		// Falls back to id 1 when none has been saved.
		return getIntDefault(KEY_DEVICE_WHEEL_DIAMETER,1);
	}

	public void setWheelDiameterTireId(int id) {
		putIntKey(KEY_DEVICE_WHEEL_TIRE,id);
	}

	public int getWheelDiameterTireId() {
		// Falls back to id 1 when none has been saved, like the diameter id.
		return getIntDefault(KEY_DEVICE_WHEEL_TIRE,1);
	}

}
