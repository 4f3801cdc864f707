/*
 * Stand-in for AMap's OfflineMapCity (com.amap.api.maps.offlinemap): a city whose offline map is
 * on the device.
 */
package com.amap.api.maps.offlinemap;

public class OfflineMapCity {

	private final String code;

	OfflineMapCity(String code) {
		this.code = code;
	}

	public String getCode() {
		return code;
	}
}
