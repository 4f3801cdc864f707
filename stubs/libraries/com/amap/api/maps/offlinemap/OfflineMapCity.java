/*
 * Stand-in for AMap's OfflineMapCity (com.amap.api.maps.offlinemap): a city whose offline map is
 * on the device.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

	private final String code;
	private final String city;

	OfflineMapCity(String code, String city) {
		this.code = code;
		this.city = city;
	}

	public String getCode() {
		return code;
	}

	public String getCity() {
		return city;
	}
}
