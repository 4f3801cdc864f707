/*
 * Stand-in for AMap's AMapLocation (com.amap.api.location): an android.location.Location with
 * the province, city and city code that a network ("lbs") fix carries. LocationManagerProxy
 * fills those from android.location.Geocoder; GPS fixes leave them null.
 */
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {

	private String province;
	private String city;
	private String cityCode;

	public AMapLocation(String provider) {
		super(provider);
	}

	public AMapLocation(Location location) {
		super(location);
	}

	public String getProvince() {
		return province;
	}

	public void setProvince(String province) {
		this.province = province;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getCityCode() {
		return cityCode;
	}

	public void setCityCode(String cityCode) {
		this.cityCode = cityCode;
	}
}
