/*
 * Stand-in for AMap's MyLocationStyle (com.amap.api.maps.model): the icon of the my-location dot;
 * the circle settings are accepted and ignored.
 */
package com.amap.api.maps.model;

public final class MyLocationStyle {

	private BitmapDescriptor icon;

	public MyLocationStyle myLocationIcon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public BitmapDescriptor getMyLocationIcon() {
		return icon;
	}

	public MyLocationStyle radiusFillColor(int color) {
		return this;
	}

	public MyLocationStyle strokeWidth(float width) {
		return this;
	}
}
