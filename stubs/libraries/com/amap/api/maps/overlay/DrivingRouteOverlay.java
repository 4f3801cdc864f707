/*
 * Stand-in for AMap's DrivingRouteOverlay (com.amap.api.maps.overlay): draws a drive path on the
 * map as one polyline through its steps' points, with start and end markers, and fits the camera
 * to it.
 */
package com.amap.api.maps.overlay;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.graphics.Color;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveStep;

public class DrivingRouteOverlay {

	private final AMap mMap;
	private final List<LatLng> mPoints = new ArrayList<LatLng>();
	private final LatLng mStart;
	private final LatLng mEnd;
	private Polyline mPolyline;
	private Marker mStartMarker;
	private Marker mEndMarker;

	public DrivingRouteOverlay(Context context, AMap map, DrivePath path, LatLonPoint start, LatLonPoint end) {
		mMap = map;
		mStart = new LatLng(start.getLatitude(), start.getLongitude());
		mEnd = new LatLng(end.getLatitude(), end.getLongitude());
		mPoints.add(mStart);
		for (DriveStep step : path.getSteps()) {
			for (LatLonPoint point : step.getPolyline()) {
				mPoints.add(new LatLng(point.getLatitude(), point.getLongitude()));
			}
		}
		mPoints.add(mEnd);
	}

	public void addToMap() {
		mPolyline = mMap.addPolyline(new PolylineOptions().addAll(mPoints).color(Color.rgb(0, 122, 255)).width(10f));
		mStartMarker = mMap.addMarker(new MarkerOptions().position(mStart).title("起点")
				.icon(BitmapDescriptorFactory.defaultMarker(120f)));
		mEndMarker = mMap.addMarker(new MarkerOptions().position(mEnd).title("终点")
				.icon(BitmapDescriptorFactory.defaultMarker(0f)));
	}

	public void removeFromMap() {
		if (mPolyline != null) {
			mPolyline.remove();
			mStartMarker.remove();
			mEndMarker.remove();
			mPolyline = null;
		}
	}

	/**
	 * Does nothing: this overlay draws no step node markers, unlike AMap's overlay, which shows or
	 * hides them here.
	 */
	public void setNodeIconVisibility(boolean visible) {
	}

	public void zoomToSpan() {
		LatLngBounds.Builder builder = new LatLngBounds.Builder();
		for (LatLng point : mPoints) {
			builder.include(point);
		}
		mMap.moveCamera(CameraUpdateFactory.newLatLngBounds(builder.build(), 50));
	}
}
