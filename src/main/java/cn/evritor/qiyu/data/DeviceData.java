/*
 * Copies device fields between the JSON form and the database entity, field by field, returning
 * null for null input.
 */
package cn.evritor.qiyu.data;

import cn.evritor.qiyu.entity.Device4DB;
import cn.evritor.qiyu.gson.entity.Device4Json;
import cn.evritor.qiyu.pref.PrefFactory;

public class DeviceData extends BaseData {

	/**
	 * 将json数据转化成数据库实体
	 * 
	 * @param device4Json
	 * @return
	 */
	public static Device4DB device4Json2DeviceDB(Device4Json device4Json) {
		Device4DB device4DB = null;

		if (device4Json == null) {
			return device4DB;
		}

		device4DB = new Device4DB();
		// Only the database form carries user_id, taken from the stored user preference at
		// conversion time; deviceDB2DeviceJson drops it, so the two methods do not round-trip that
		// field.
		device4DB.user_id = PrefFactory.getUserPref().getUserId();
		device4DB.batch=device4Json.batch;
		device4DB.device_revision=device4Json.device_revision;
		device4DB.mac=device4Json.mac;
		device4DB.model=device4Json.model;
		device4DB.serial=device4Json.serial;
		device4DB.soft_major=device4Json.soft_major;
		device4DB.soft_minor=device4Json.soft_minor;
		return device4DB;
	}
	
	
	
	/**
	 * 将数据库数据转化为json数据
	 * 
	 * @param device4DB
	 * @return
	 */
	public static Device4Json deviceDB2DeviceJson(Device4DB device4DB) {
		Device4Json device4Json = null;

		if (device4DB == null) {
			return device4Json;
		}

		// The seven copied fields match those set in device4Json2DeviceDB.
		device4Json = new Device4Json();
		device4Json.batch=device4DB.batch;
		device4Json.device_revision=device4DB.device_revision;
		device4Json.mac=device4DB.mac;
		device4Json.model=device4DB.model;
		device4Json.serial=device4DB.serial;
		device4Json.soft_major=device4DB.soft_major;
		device4Json.soft_minor=device4DB.soft_minor;
		return device4Json;
	}
}
