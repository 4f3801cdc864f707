/*
 * Stand-in for AMap's RegeocodeAddress (com.amap.api.services.geocoder): the province, city and
 * formatted address of a point; all null when nothing was found.
 */
package com.amap.api.services.geocoder;

public class RegeocodeAddress {

	String province;
	String city;
	String formatAddress;

	public RegeocodeAddress() {
	}

	public String getProvince() {
		return province;
	}

	public String getCity() {
		return city;
	}

	public String getFormatAddress() {
		return formatAddress;
	}
}
