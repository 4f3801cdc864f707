/*
 * Stand-in for AMap's PoiItem (com.amap.api.services.core): a found place and its point.
 */
package com.amap.api.services.core;

public class PoiItem {

	private final LatLonPoint point;

	public PoiItem(LatLonPoint point) {
		this.point = point;
	}

	public LatLonPoint getLatLonPoint() {
		return point;
	}
}
