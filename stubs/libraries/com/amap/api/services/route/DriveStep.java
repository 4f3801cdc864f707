/*
 * Stand-in for AMap's DriveStep (com.amap.api.services.route): one leg of a drive path, its
 * heading and its points.
 */
package com.amap.api.services.route;

import java.util.List;

import com.amap.api.services.core.LatLonPoint;

public class DriveStep {

	private final String orientation;
	private final List<LatLonPoint> polyline;

	DriveStep(String orientation, List<LatLonPoint> polyline) {
		this.orientation = orientation;
		this.polyline = polyline;
	}

	public String getOrientation() {
		return orientation;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
