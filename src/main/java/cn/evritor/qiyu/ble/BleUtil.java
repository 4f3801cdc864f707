/*
 * Helpers over the stored BLE device preferences. They clear the preferences, build a Device4DB
 * record from them, and check that the stored binding belongs to the logged-in user.
 */
package cn.evritor.qiyu.ble;

import cn.evritor.qiyu.QiyuApp;
import cn.evritor.qiyu.entity.Device4DB;
import cn.evritor.qiyu.pref.PrefFactory;

import com.lidroid.xutils.util.LogUtils;

public class BleUtil {
	public static void clearBlePre() {
		LogUtils.d("clearBlePre");
		// Resets the stored device fields to empty strings, false or the default wheel value. The
		// batch and hardware revision are left as they were.
		PrefFactory.getBlePref().setDeviceAddress("");
		PrefFactory.getBlePref().setDeviceSyncDate("");
		PrefFactory.getBlePref().setDeviceName("");
		PrefFactory.getBlePref().setDeviceSerial("");
		PrefFactory.getBlePref().setDeviceSoftMajor("");
		PrefFactory.getBlePref().setDeviceSoftMinor("");
		PrefFactory.getBlePref().setDeviceModel("");
		PrefFactory.getBlePref().setIsBind(false);
		PrefFactory.getBlePref().setDeviceWheel(2050);
		PrefFactory.getBlePref().setDeviceBindUid("");
	}

	/**
	 * 生成需要保存到本地的 device
	 */
	public static Device4DB getDevice4DB() {
		Device4DB db = new Device4DB();
		String deviceModel = PrefFactory.getBlePref().getDeviceModel();
		String deviceBatch = PrefFactory.getBlePref().getDeviceBatch();
		String deviceSerial = PrefFactory.getBlePref().getDeviceSerial();
		String deviceMac = PrefFactory.getBlePref().getDeviceAddress();
		int deviceRevision = PrefFactory.getBlePref().getDeviceHard();
		String deviceSoftMajor = PrefFactory.getBlePref().getDeviceSoftMajor();
		String deviceSoftMinor = PrefFactory.getBlePref().getDeviceSoftMinor();

		db.model = deviceModel;
		// The batch is stored as hex, so "1A" becomes 26, while the software versions are parsed
		// as decimal. An empty string, such as one left by clearBlePre, makes these parses throw
		// NumberFormatException, so call this only after a device's data is saved.
		db.batch = Integer.valueOf(deviceBatch, 16);
		db.serial = deviceSerial;
		// Normalizes the address, so "AA:BB:CC:DD:EE:FF" becomes "aabbccddeeff".
		db.mac = deviceMac.replace(":", "").toLowerCase();
		db.device_revision = deviceRevision;
		db.soft_major = Integer.parseInt(deviceSoftMajor);
		db.soft_minor = Integer.parseInt(deviceSoftMinor);
		db.status = 1;
		return db;
	}

	/**
	 * 判断绑定设备的 uid 是否为当前用户的 uid
	 */
	public static boolean isSameUid() {
		boolean isSame = true;
		String bindUid = PrefFactory.getBlePref().getDeviceBindUid();
		String currentUid = QiyuApp.getInstance().getUser_2().id;
		// Compares ignoring case. A null bindUid makes equalsIgnoreCase return false, but
		// currentUid must be non-null.
		if (!currentUid.equalsIgnoreCase(bindUid)) {
			LogUtils.d("bindUid is not consistent with current uid");
			isSame = false;
		}
		return isSame;
	}
}
