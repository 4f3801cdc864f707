/*
 * Stand-in for AMap's RouteSearch (com.amap.api.services.route): a drive route is planned from the
 * query alone, as straight legs from the start through each waypoint to the target, and answered
 * on the main looper with code 0.
 */
package com.amap.api.services.route;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.services.core.LatLonPoint;

/**
 * Unlike AMap's RouteSearch, which asks AMap's route service for a road route, this stub works
 * offline: it joins start, waypoints and target with straight legs, sums their lengths from
 * Location.distanceBetween and labels each step by its initial bearing rounded to 45 degrees.
 */
public class RouteSearch {

	private static final String[] HEADINGS = { "北", "东北", "东", "东南", "南", "西南", "西", "西北" };

	private OnRouteSearchListener mListener;

	public interface OnRouteSearchListener {
		void onBusRouteSearched(BusRouteResult result, int rCode);

		void onDriveRouteSearched(DriveRouteResult result, int rCode);

		void onWalkRouteSearched(WalkRouteResult result, int rCode);
	}

	public static class FromAndTo {
		final LatLonPoint from;
		final LatLonPoint to;

		public FromAndTo(LatLonPoint from, LatLonPoint to) {
			this.from = from;
			this.to = to;
		}
	}

	public static class DriveRouteQuery {
		final FromAndTo fromAndTo;
		final List<LatLonPoint> passedBy;

		/**
		 * The mode, avoidPolygons and avoidRoad arguments are dropped here, whereas AMap sends
		 * them with the query.
		 */
		public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedByPoints,
				List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
			this.fromAndTo = fromAndTo;
			this.passedBy = passedByPoints;
		}
	}

	public RouteSearch(Context context) {
	}

	public void setRouteSearchListener(OnRouteSearchListener listener) {
		mListener = listener;
	}

	public void calculateDriveRouteAsyn(DriveRouteQuery query) {
		List<LatLonPoint> points = new ArrayList<LatLonPoint>();
		points.add(query.fromAndTo.from);
		if (query.passedBy != null) {
			points.addAll(query.passedBy);
		}
		points.add(query.fromAndTo.to);
		List<DriveStep> steps = new ArrayList<DriveStep>();
		float distance = 0;
		float[] results = new float[2];
		for (int i = 1; i < points.size(); i++) {
			LatLonPoint a = points.get(i - 1);
			LatLonPoint b = points.get(i);
			Location.distanceBetween(a.getLatitude(), a.getLongitude(), b.getLatitude(), b.getLongitude(), results);
			distance += results[0];
			int heading = Math.round(((results[1] + 360) % 360) / 45f) % 8;
			steps.add(new DriveStep(HEADINGS[heading], Arrays.asList(a, b)));
		}
		List<DrivePath> paths = new ArrayList<DrivePath>();
		paths.add(new DrivePath(distance, steps));
		final DriveRouteResult result = new DriveRouteResult(query.fromAndTo.from, query.fromAndTo.to, paths);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				if (mListener != null) {
					mListener.onDriveRouteSearched(result, 0);
				}
			}
		});
	}
}
